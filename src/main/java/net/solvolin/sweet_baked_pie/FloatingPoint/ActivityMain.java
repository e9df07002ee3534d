/*
 * Runs a converter screen with a decimal field, a hex field, a float/double radio group and an
 * on-screen key view that types into whichever field has focus. Focus chooses the key layout,
 * highlights the active frame, flips the direction arrow and enables the radio buttons only for
 * decimal input. Editing the focused field clears the other field and the error line, so old
 * results never sit beside new input. The convert action, reached from the editor OK action or as
 * a View click handler, passes all four views to Calc in the direction set by focus and toasts any
 * message id it returns.
 */
package net.solvolin.sweet_baked_pie.FloatingPoint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityMain extends Activity
{
  // 定数
  static final int REQ_CODE_CFG = 101;
  /**
   * Shift press and release events shared by every synthetic uppercase keystroke; they carry only
   * an action and a key code.
   */
  static final KeyEvent SHIFT_DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
  static final KeyEvent SHIFT_UP = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
  // 構成部品
  private KeyboardView keyboardView = null;
  /**
   * Key layouts for the decimal and hex fields; onFocusChange swaps them on the single
   * keyboardView.
   */
  private Keyboard keyboardDec = null;
  private Keyboard keyboardHex = null;
  private LinearLayout linearLayoutDec = null;
  private LinearLayout linearLayoutHex = null;
  private EditText editTextDec = null;
  private EditText editTextHex = null;

  private TextView textViewErr = null;
  private ImageButton imageButtonDir = null;
  private RadioGroup radioGroup = null;


  // Androidシステム部品
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // 初期化
    if( savedInstanceState == null ){
      debug( "onCreate(null)" );
    }
    else{
      // アプリ再開、プロセス再生成時再開
      debug( "onCreate(savedInstanceState)" );
    }
    // Cleared before setContentView so the KeyView inflated here gets the real Context rather than
    // the Wrapper that hides the audio service.
    KeyView.inEditMode = false;
    // Keeps the system soft keyboard hidden, so typing goes through the in-layout key view.
    getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    // レイアウト指定
    setContentView( R.layout.layout_main );
    linearLayoutDec = (LinearLayout)findViewById( R.id.linearLayoutDec );
    linearLayoutHex = (LinearLayout)findViewById( R.id.linearLayoutHex );
    editTextDec = (EditText)findViewById( R.id.editTextDec );
    editTextHex = (EditText)findViewById( R.id.editTextHex );
    textViewErr = (TextView)findViewById( R.id.textViewErr );
    editTextDec.setOnFocusChangeListener( focusHdr );
    editTextHex.setOnFocusChangeListener( focusHdr );
    editTextDec.addTextChangedListener( watcherDec );
    editTextHex.addTextChangedListener( watcherHex );
    // The Enter key code is passed as the action id; editorHdr ignores the id and converts on any
    // editor action.
    editTextDec.setImeActionLabel( "OK", KeyEvent.KEYCODE_ENTER );
    editTextHex.setImeActionLabel( "OK", KeyEvent.KEYCODE_ENTER );
    editTextDec.setOnEditorActionListener( editorHdr );
    editTextHex.setOnEditorActionListener( editorHdr );
    disableSoftKeyboard( editTextDec );
    disableSoftKeyboard( editTextHex );
    imageButtonDir = (ImageButton)findViewById( R.id.imageButtonDir );
    // Not focusable so the arrow never takes focus from the edit fields; onClickConv and onKey
    // pick their direction and target by which field is focused.
    imageButtonDir.setFocusable( false );
    radioGroup = (RadioGroup)findViewById( R.id.radioGroup );
    radioGroup.setOnCheckedChangeListener( checkHdr );
    keyboardDec = new Keyboard( this, R.layout.keyboard_dec );
    keyboardHex = new Keyboard( this, R.layout.keyboard_hex );
    keyboardView = (KeyboardView)findViewById( R.id.keyView );
    // The decimal layout starts active; onFocusChange replaces it when focus moves.
    keyboardView.setKeyboard( keyboardDec );
    keyboardView.setPreviewEnabled( false );
    keyboardView.setOnKeyboardActionListener( keyboardHdr );

    debug( "- main -" );
  }

  // ソフトキーボードを出さずに入力欄を使えるようにする（API11以降は StaticApi11 経由）
  @TargetApi(11)
  static public void disableSoftKeyboard( EditText et )
  {
    // From API 11 the field keeps a text input type and is made selectable, so the cursor and
    // selection work while the IME stays hidden; below that TYPE_NULL disables IME input and
    // focusable is set explicitly.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
      et.setRawInputType( InputType.TYPE_CLASS_TEXT );
      StaticApi11.setTextIsSelectable( et, true );
    } else {
      et.setRawInputType( InputType.TYPE_NULL );
      et.setFocusable( true );
    }
  }

  @Override
  protected void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );
    debug( "onSaveInstanceState" );
    // 画面回転時にkeyboardの状態はセーブされる。回復されないもの対策
    outState.putCharSequence( "textViewErr", textViewErr.getText() );
  }

  @Override
  protected void onRestoreInstanceState( Bundle savedInstanceState )
  {
    super.onRestoreInstanceState( savedInstanceState );
    debug( "onRestoreInstanceState" );

    textViewErr.setText( savedInstanceState.getCharSequence("textViewErr") );
  }

  // listener用本体
  private View.OnFocusChangeListener focusHdr = new View.OnFocusChangeListener()
  {
    public void onFocusChange( View v, boolean hasFocus )
    {
      // Only gaining focus acts; the field that gains focus repaints both frames, so the losing
      // field's event has nothing to do.
      if( hasFocus ){
        debug( "onFocusChange" );
        switch( v.getId() ){
          case R.id.editTextDec:
            keyboardView.setKeyboard( keyboardDec );
            // linearLayoutの枠の変更
            linearLayoutDec.setBackgroundResource( R.drawable.shape_frame1 );
            linearLayoutHex.setBackgroundResource( R.drawable.shape_frame0 );
            imageButtonDir.setImageResource( R.drawable.ic_arrow_down );
            // Radio buttons are enabled only while decimal is focused, because hex2dec picks float
            // or double from the hex length and checks the button itself.
            for( int i=0; i < radioGroup.getChildCount(); i++ ){
              radioGroup.getChildAt( i ).setEnabled( true );
            }
            break;
          case R.id.editTextHex:
            keyboardView.setKeyboard( keyboardHex );
            // linearLayoutの枠の変更
            linearLayoutHex.setBackgroundResource( R.drawable.shape_frame1 );
            linearLayoutDec.setBackgroundResource( R.drawable.shape_frame0 );
            imageButtonDir.setImageResource( R.drawable.ic_arrow_up );
            for( int i=0; i < radioGroup.getChildCount(); i++ ){
              radioGroup.getChildAt( i ).setEnabled( false );
            }
            break;
          default:
            break;
        }
      }
    }
  };

  private RadioGroup.OnCheckedChangeListener checkHdr = new RadioGroup.OnCheckedChangeListener()
  {
    public void onCheckedChanged( RadioGroup grp, int viewId )
    {
      debug( "onCheckedChanged" );
      // 変化があれば既往解答の表示内容をクリアすればよかろう
      if( editTextDec.isFocused() ){
        editTextHex.setText( null );
        textViewErr.setText( null );
      }
    }
  };

  private KeyboardView.OnKeyboardActionListener keyboardHdr = new KeyboardView.OnKeyboardActionListener()
  {
    public void onPress( int primaryCode )
    {
    }

    public void onRelease( int primaryCode )
    {
    }

    // Sends one key code to the focused field by replaying it as key events, so cursor position
    // and deletion follow the field's normal handling; codes -1 and -2 are typed out as the words
    // NaN and Infinity.
    public void onKey( int primaryCode, int[] keyCodes )
    {
      debug( "primaryCode=" + primaryCode );
      EditText et = null;
      if( editTextDec.isFocused() ){
        et = editTextDec;
      }
      else if( editTextHex.isFocused() ){
        et = editTextHex;
      }
      else{
        debug( "no focus" );
        return;
      }
      // KEYCODE_A to KEYCODE_F are consecutive codes, so this range covers exactly the six hex
      // letters.
      if( (KeyEvent.KEYCODE_A <= primaryCode) && (primaryCode <= KeyEvent.KEYCODE_F) ){
        // A～F はシフト付きで大文字入力
        et.onKeyDown( KeyEvent.KEYCODE_SHIFT_LEFT, SHIFT_DOWN );
        // The virtual keyboard's modifiers are chorded: the letter itself must carry shift.
        et.onKeyDown( primaryCode, new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, primaryCode, 0, KeyEvent.META_SHIFT_ON ) );
        et.onKeyUp( primaryCode, new KeyEvent( 0, 0, KeyEvent.ACTION_UP, primaryCode, 0, KeyEvent.META_SHIFT_ON ) );
        et.onKeyUp( KeyEvent.KEYCODE_SHIFT_LEFT, SHIFT_UP );
      }
      else if( primaryCode == KeyEvent.KEYCODE_CLEAR ){
        et.setText( null );
      }
      else if( primaryCode == -1 ){
        keyboardHdrSub( et, "NaN" );
      }
      else if( primaryCode == -2 ){
        keyboardHdrSub( et, "Infinity" );
      }
      else{
        // Any other code is sent as a plain down and up pair with no modifier.
        et.onKeyDown( primaryCode, new KeyEvent( KeyEvent.ACTION_DOWN, primaryCode ) );
        et.onKeyUp( primaryCode, new KeyEvent( KeyEvent.ACTION_UP, primaryCode ) );
      }
      // The early return for no focus means a key with no target plays no click.
      et.playSoundEffect( SoundEffectConstants.CLICK );
    }

    public void onText( CharSequence text )
    {
    }

    public void swipeRight()
    {
    }

    public void swipeLeft()
    {
    }

    public void swipeDown()
    {
    }

    public void swipeUp()
    {
    }
  };

  /**
   * Types str as key events, holding shift only across runs of uppercase letters; key codes are
   * offsets from KEYCODE_A, so only ASCII letters map correctly. For "Infinity", 'I' presses shift
   * and sends KEYCODE_A+8, then 'n' releases it and sends KEYCODE_A+13. Before API 11 the string
   * simply replaces the field's text.
   */
  private void keyboardHdrSub( EditText et, String str )
  {
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
      boolean shift = false;
      for( int i=0; i < str.length(); i++ ){
        char c = str.charAt(i);
        int key;
        if( Character.isUpperCase(c) ){
          // keyboardHdr(SHIFT_DOWN)
          if( shift == false ){
            et.onKeyDown( KeyEvent.KEYCODE_SHIFT_LEFT, SHIFT_DOWN );
            shift = true;
          }
          key = (KeyEvent.KEYCODE_A - 'A') + c;
        }
        else{
          // keyboardHdr(SHIFT_UP)
          if( shift == true ){
            et.onKeyUp( KeyEvent.KEYCODE_SHIFT_LEFT, SHIFT_UP );
            shift = false;
          }
          key = (KeyEvent.KEYCODE_A - 'a') + c;
        }
        // The meta state matches the tracked shift, so each letter event carries shift just as on
        // the A-F path.
        int meta = shift ? KeyEvent.META_SHIFT_ON : 0;
        et.onKeyDown( key, new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, key, 0, meta ) );
        et.onKeyUp( key, new KeyEvent( 0, 0, KeyEvent.ACTION_UP, key, 0, meta ) );
      }
      // Releases shift if the string ends in uppercase, as after the final 'N' of "NaN".
      if( shift == true ){
        // keyboardHdr(SHIFT_UP)
        et.onKeyUp( KeyEvent.KEYCODE_SHIFT_LEFT, SHIFT_UP );
      }
    }
    else{
      et.setText( str );
    }
  }

  private TextWatcher watcherDec = new TextWatcher()
  {
    public void afterTextChanged( Editable noUse )
    {
      // The focus guard means text Calc writes into this field while the other one is focused does
      // not clear the source input.
      if( editTextDec.isFocused() ){
        editTextHex.setText( null );
        textViewErr.setText( null );
      }
    }

    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }
  };

  private TextWatcher watcherHex = new TextWatcher()
  {
    public void afterTextChanged( Editable noUse )
    {
      if( editTextHex.isFocused() ){
        editTextDec.setText( null );
        textViewErr.setText( null );
      }
    }

    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }
  };

  private TextView.OnEditorActionListener editorHdr = new TextView.OnEditorActionListener()
  {
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
    {
      onClickConv( null );
      return true;
    }
  };

  /**
   * Converts in the direction of the focused field; with neither focused strId stays 0 and nothing
   * happens. A nonzero result is a string resource id shown as a toast.
   */
  public void onClickConv( View noCare )
  {
    int strId = 0;
    if( editTextDec.isFocused() ){
      strId = Calc.dec2hex( editTextDec, radioGroup, editTextHex, textViewErr );
    }
    else if( editTextHex.isFocused() ){
      strId = Calc.hex2dec( editTextDec, radioGroup, editTextHex, textViewErr );
    }
    if( strId != 0 ){
      toastR( strId );
    }
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    getMenuInflater().inflate( R.menu.option_menu, menu );
    return true;
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    switch( item.getItemId() ){
      case R.id.menu_rating:
        Intent itRating = new Intent( Intent.ACTION_VIEW );
        // Builds a view intent from this app's package name for the rating menu item.
        itRating.setData( Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()) );
        startActivity( itRating );
        break;
      case R.id.menu_exit:
        finish();
        break;
      default:
        // Items not handled here go to the default handling, which sets the return value.
        return( super.onOptionsItemSelected(item) );
    }
    return( true );
  }


  // サブルーチン類
  private void toastR( int strId )
  {
    Toast.makeText( this, strId, Toast.LENGTH_SHORT ).show();
  }

  /**
   * Empty sink for the debug traces placed through the class.
   */
  @SuppressWarnings( "unused" )
  private void debug( String str )
  {
  }
}
