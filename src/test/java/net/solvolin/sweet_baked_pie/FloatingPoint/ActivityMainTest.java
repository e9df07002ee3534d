/*
 * Drives the main activity under Robolectric as a user would: it taps the on-screen keyboard,
 * moves focus between the two fields, and clicks the arrow button, radio buttons and menu. It then
 * reads back the fields, result line, toasts, drawables and started intents. Before each test the
 * activity is built and resumed, and its views are cached in fields that the checks read, so a
 * test that recreates the activity must look its views up again. Expected hex strings are IEEE 754
 * bit patterns: eight digits for float and sixteen for double.
 */
package net.solvolin.sweet_baked_pie.FloatingPoint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest
{
  /**
   * The controller is kept beside the activity so a test can drive its lifecycle further, as
   * recreateKeepsResultLine does.
   */
  private ActivityController<ActivityMain> controller;
  private ActivityMain a;
  private EditText dec;
  private EditText hex;
  private TextView err;
  private RadioGroup rg;
  private KeyboardView kv;

  @Before
  public void launch()
  {
    // setup() takes the activity through create, start and resume and makes it visible, so the
    // views and the keyboard exist before the lookups below.
    controller = Robolectric.buildActivity( ActivityMain.class ).setup();
    a = controller.get();
    dec = a.findViewById( R.id.editTextDec );
    hex = a.findViewById( R.id.editTextHex );
    err = a.findViewById( R.id.textViewErr );
    rg = a.findViewById( R.id.radioGroup );
    kv = a.findViewById( R.id.keyView );
  }

  /** Touches each key with this label on the shown keyboard, as a finger would. */
  private void keys( String... labels )
  {
    for( String label : labels ){
      Keyboard.Key k = null;
      // The loop does not stop at a match, so if two keys share a label, the last one is pressed.
      for( Keyboard.Key each : kv.getKeyboard().getKeys() ){
        if( label.equals(String.valueOf(each.label)) ){
          k = each;
        }
      }
      // Key coordinates are relative to the keyboard's padded area, so the padding is added to aim
      // at the key's middle in view coordinates.
      float x = k.x + k.width / 2 + kv.getPaddingLeft();
      float y = k.y + k.height / 2 + kv.getPaddingTop();
      long t = SystemClock.uptimeMillis();
      // A down and an up at the same point 50 ms apart make a short tap, which the keyboard view
      // takes as one key press.
      kv.onTouchEvent( MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0) );
      kv.onTouchEvent( MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0) );
    }
  }

  private void assertToast( int strId )
  {
    assertEquals( a.getString(strId), ShadowToast.getTextOfLatestToast() );
    // Clearing the recorded toasts makes the next call check a toast raised after this one, not a
    // stale toast with the same text.
    ShadowToast.reset();
  }

  private static int resId( Drawable d )
  {
    // The Robolectric shadow keeps the resource id a drawable was loaded from, so frames and arrow
    // icons are compared by resource rather than by pixels.
    return shadowOf( d ).getCreatedFromResId();
  }

  @Test
  public void launchShowsScreen()
  {
    int[] ids = { R.id.linearLayoutDec, R.id.linearLayoutHex, R.id.editTextDec, R.id.editTextHex,
        R.id.textViewErr, R.id.imageButtonDir, R.id.radioGroup, R.id.keyView };
    for( int id : ids ){
      assertNotNull( a.findViewById(id) );
    }
    // The decimal keyboard is the one with the NaN key (-1).
    assertEquals( -1, kv.getKeyboard().getKeys().get( 13 ).codes[0] );
    assertEquals( R.id.radioButtonFloat, rg.getCheckedRadioButtonId() );
  }

  @Test
  public void decimalToHex()
  {
    dec.requestFocus();
    keys( "0", ".", "1" );
    a.findViewById( R.id.imageButtonDir ).performClick();
    assertEquals( "0.1", dec.getText().toString() );
    // 0.1 has no exact float; its nearest, 3DCCCCCD, is about 0.10000000149, a relative error of
    // about 1.49e-8, shown as +0.015ppm.
    assertEquals( "3DCCCCCD", hex.getText().toString() );
    assertEquals( "= 0.1 (+0.015ppm)", err.getText().toString() );
    a.findViewById( R.id.radioButtonDouble ).performClick();
    // CLR empties the decimal field before typing, and OK converts like the arrow button; 1.0 is
    // exact in double, hence 0ppm.
    keys( "CLR", "1", "OK" );
    assertEquals( "3FF0000000000000", hex.getText().toString() );
    assertEquals( "= 1.0 (0ppm)", err.getText().toString() );
  }

  @Test
  public void decimalNaNAndInfinityShowNoPpm()
  {
    dec.requestFocus();
    keys( "NaN", "OK" );
    assertEquals( "NaN", dec.getText().toString() );
    // NaN becomes the float quiet NaN pattern, and the result line then carries no ppm part.
    assertEquals( "7FC00000", hex.getText().toString() );
    assertEquals( "= NaN", err.getText().toString() );
    // 1E40 exceeds the largest float, about 3.4E38, so it converts to positive infinity, again
    // with no ppm part.
    keys( "CLR", "1", "E", "4", "0", "OK" );
    assertEquals( "1E40", dec.getText().toString() );
    assertEquals( "7F800000", hex.getText().toString() );
    assertEquals( "= Infinity", err.getText().toString() );
  }

  @Test
  public void badDecimalToastsAndEmptiesResult()
  {
    dec.requestFocus();
    // An empty field and a lone point are both rejected with the same message, and the result line
    // stays empty.
    keys( "OK" );
    assertToast( R.string.msg_dec_ng );
    keys( ".", "OK" );
    assertToast( R.string.msg_dec_ng );
    assertEquals( "", err.getText().toString() );
  }

  @Test
  public void hexToDecimal()
  {
    hex.requestFocus();
    keys( "3", "F", "8", "0", "0", "0", "0", "0", "OK" );
    assertEquals( "1.0", dec.getText().toString() );
    assertEquals( "3F800000", hex.getText().toString() );
    assertEquals( R.id.radioButtonFloat, rg.getCheckedRadioButtonId() );
    // Sixteen digits are read as a double, here the bits of pi, and the precision radio switches
    // to double to match.
    keys( "CLR", "4", "0", "0", "9", "2", "1", "F", "B", "5", "4", "4", "4", "2", "D", "1", "8" );
    a.findViewById( R.id.imageButtonDir ).performClick();
    assertEquals( "3.141592653589793", dec.getText().toString() );
    assertEquals( R.id.radioButtonDouble, rg.getCheckedRadioButtonId() );
  }

  @Test
  public void badHexToastsAndLeavesDecimal()
  {
    hex.requestFocus();
    // Seven digits are neither eight nor sixteen, so the conversion is refused with its own
    // message.
    keys( "3", "F", "8", "0", "0", "0", "0", "OK" );
    assertToast( R.string.msg_hex_8nor16 );
    // setText puts a non-hex character into an otherwise eight-digit string without using the
    // keyboard; the refused conversion leaves the decimal field as it was.
    hex.setText( "3F80000G" );
    dec.setText( "2.5" );
    keys( "OK" );
    assertToast( R.string.msg_hex_ng );
    assertEquals( "2.5", dec.getText().toString() );
  }

  @Test
  public void focusPicksKeyboardFramesArrowAndRadios()
  {
    View frameDec = a.findViewById( R.id.linearLayoutDec );
    View frameHex = a.findViewById( R.id.linearLayoutHex );
    ImageButton dir = a.findViewById( R.id.imageButtonDir );
    hex.requestFocus();
    // Focusing hex swaps in the hex keyboard, marks its frame, points the arrow up and disables
    // the radios, as the hex digit count then decides the precision.
    assertEquals( 34, kv.getKeyboard().getKeys().get( 3 ).codes[0] );
    assertEquals( R.drawable.shape_frame1, resId(frameHex.getBackground()) );
    assertEquals( R.drawable.shape_frame0, resId(frameDec.getBackground()) );
    assertEquals( R.drawable.ic_arrow_up, resId(dir.getDrawable()) );
    assertFalse( rg.getChildAt(0).isEnabled() || rg.getChildAt(1).isEnabled() );
    dec.requestFocus();
    assertEquals( -1, kv.getKeyboard().getKeys().get( 13 ).codes[0] );
    assertEquals( R.drawable.shape_frame1, resId(frameDec.getBackground()) );
    assertEquals( R.drawable.shape_frame0, resId(frameHex.getBackground()) );
    assertEquals( R.drawable.ic_arrow_down, resId(dir.getDrawable()) );
    assertTrue( rg.getChildAt(0).isEnabled() && rg.getChildAt(1).isEnabled() );
  }

  @Test
  public void keysEditTheFocusedFieldOnly()
  {
    hex.requestFocus();
    keys( "A", "B", "C", "D", "E", "F", "9" );
    assertEquals( "ABCDEF9", hex.getText().toString() );
    dec.requestFocus();
    // DEL removes the character before the cursor, turning 12E-3 into 12E-.
    keys( "1", "2", "E", "-", "3", "DEL" );
    assertEquals( "12E-", dec.getText().toString() );
    dec.setSelection( 1 );
    // With the cursor after the first character, the Inf key inserts the whole word Infinity at
    // that point.
    keys( "Inf" );
    assertEquals( "1Infinity2E-", dec.getText().toString() );
    // Focus moved to a radio button (as by D-pad): no field has it, so a key changes nothing.
    assertTrue( a.findViewById(R.id.radioButtonFloat).requestFocus() );
    keys( "9" );
    assertEquals( "1Infinity2E-", dec.getText().toString() );
    dec.requestFocus();
    keys( "CLR" );
    assertEquals( "", dec.getText().toString() );
  }

  @Test
  public void precisionChangeEmptiesHexAndResult()
  {
    dec.requestFocus();
    keys( "2", "OK" );
    a.findViewById( R.id.radioButtonDouble ).performClick();
    assertEquals( "", hex.getText().toString() );
    assertEquals( "", err.getText().toString() );
    assertEquals( "2", dec.getText().toString() );
  }

  @Test
  public void typingEmptiesOtherFieldAndResult()
  {
    dec.requestFocus();
    keys( "2", "OK" );
    hex.requestFocus();
    // Typing in one field empties the other field and the result line.
    keys( "1" );
    assertEquals( "", dec.getText().toString() );
    assertEquals( "", err.getText().toString() );
    // 40000000 is float 2.0, so after OK the decimal field reads 2.0, and appending 5 gives 2.05
    // while the hex field is emptied again.
    keys( "CLR", "4", "0", "0", "0", "0", "0", "0", "0", "OK" );
    dec.requestFocus();
    // The cursor is moved to the end so the typed 5 is appended rather than inserted.
    dec.setSelection( dec.length() );
    keys( "5" );
    assertEquals( "2.05", dec.getText().toString() );
    assertEquals( "", hex.getText().toString() );
  }

  @Test
  public void recreateKeepsResultLine()
  {
    dec.requestFocus();
    keys( "2", "OK" );
    // recreate() destroys the activity and builds a new one, so the line is fetched through
    // controller.get(); the cached fields still point at the old instance.
    controller.recreate();
    TextView line = controller.get().findViewById( R.id.textViewErr );
    assertEquals( "= 2.0 (0ppm)", line.getText().toString() );
  }

  /** The menu that the action bar shows, found below v. */
  private static Menu actionBarMenu( View v )
  {
    // Depth-first search that returns the menu of the first ActionMenuView found, or null when
    // there is none; views that are not groups skip the loop through its condition.
    if( v instanceof ActionMenuView ){
      return ((ActionMenuView)v).getMenu();
    }
    for( int i=0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++ ){
      Menu m = actionBarMenu( ((ViewGroup)v).getChildAt(i) );
      if( m != null ){
        return m;
      }
    }
    return null;
  }

  @Test
  public void optionsMenu()
  {
    // Running queued main-thread work first lets the action bar finish building its menu before
    // the tree is searched.
    shadowOf( Looper.getMainLooper() ).idle();
    Menu menu = actionBarMenu( a.getWindow().getDecorView() );
    assertEquals( "Rating", menu.findItem(R.id.menu_rating).getTitle().toString() );
    assertEquals( "Exit", menu.findItem(R.id.menu_exit).getTitle().toString() );
    // The rating item starts a view intent for the app's listing and leaves the activity running;
    // the exit item then finishes it.
    menu.performIdentifierAction( R.id.menu_rating, 0 );
    Intent it = shadowOf( a ).getNextStartedActivity();
    assertEquals( Intent.ACTION_VIEW, it.getAction() );
    assertEquals( "http://play.google.com/store/apps/details?id=net.solvolin.sweet_baked_pie.FloatingPoint",
        it.getDataString() );
    assertFalse( a.isFinishing() );
    menu.performIdentifierAction( R.id.menu_exit, 0 );
    assertTrue( a.isFinishing() );
  }

  @Test
  public void keyViewInflatesForLayoutTools()
  {
    // With this static flag set, inflating the layout gives the key view a KeyView.Wrapper
    // context, which returns null for the audio service but still supplies a layout inflater.
    KeyView.inEditMode = true;
    // The theme wrapper lets the layout inflate with the app theme outside any activity.
    Context ctx = new ContextThemeWrapper( RuntimeEnvironment.getApplication(), R.style.AppTheme );
    View root = LayoutInflater.from( ctx ).inflate( R.layout.layout_main, null );
    Context wrapper = root.findViewById( R.id.keyView ).getContext();
    assertTrue( wrapper instanceof KeyView.Wrapper );
    assertNull( wrapper.getSystemService(Context.AUDIO_SERVICE) );
    assertNotNull( wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE) );
  }
}
