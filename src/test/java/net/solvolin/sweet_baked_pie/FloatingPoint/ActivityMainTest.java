package net.solvolin.sweet_baked_pie.FloatingPoint;

import static org.junit.Assert.*;

import android.inputmethodservice.KeyboardView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest
{
  @Test
  public void launchShowsScreen()
  {
    ActivityMain a = Robolectric.buildActivity( ActivityMain.class ).setup().get();
    int[] ids = { R.id.linearLayoutDec, R.id.linearLayoutHex, R.id.editTextDec, R.id.editTextHex,
        R.id.textViewErr, R.id.imageButtonDir, R.id.radioGroup, R.id.keyView };
    for( int id : ids ){
      assertNotNull( a.findViewById(id) );
    }
    KeyboardView kv = a.findViewById( R.id.keyView );
    // The decimal keyboard is the one with the NaN key (-1).
    assertEquals( -1, kv.getKeyboard().getKeys().get( 13 ).codes[0] );
    assertEquals( R.id.radioButtonFloat, ((RadioGroup)a.findViewById(R.id.radioGroup)).getCheckedRadioButtonId() );
  }
}
