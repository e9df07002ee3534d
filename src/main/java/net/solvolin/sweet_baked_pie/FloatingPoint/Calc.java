/*
 * Converts between decimal text and the IEEE 754 bit pattern in hex, 8 digits for float or 16 for
 * double. dec2hex parses the decimal field, writes the big-endian bits into the hex field and
 * shows the value actually stored with its relative error in ppm. hex2dec reads the hex digits
 * into a buffer, shows the decoded value and checks the matching radio button. Both return 0 on
 * success or a message string id, and they share static byte buffers and one animation.
 */
package net.solvolin.sweet_baked_pie.FloatingPoint;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class Calc
{
  // 定数
  static final BigDecimal ZERO = new BigDecimal( 0 );
  /**
   * Scales the relative error to parts per million.
   */
  static final BigDecimal MEGA = new BigDecimal( 1000000 );
  static final int HUP = BigDecimal.ROUND_HALF_UP;
  // 本体とするメンバー
  private static ByteBuffer byteBuff4 = ByteBuffer.allocate( 4 );
  /**
   * Reused scratch buffers, cleared before each use; ByteBuffer's default big-endian order puts
   * the sign and exponent first in the hex text.
   */
  private static ByteBuffer byteBuff8 = ByteBuffer.allocate( 8 );
  private static Animation anim = new TranslateAnimation( 0.0f, 0.0f, 100.0f, 0.0f );
  static {
    anim.setDuration( 500 ); // in ms
  }



  static public int dec2hex( EditText etDec, RadioGroup rg, EditText etHex, TextView tvErr )
  {
    float orgFlo;
    double orgDou;
    BigDecimal orgBig;
    boolean flo_flg;

    try{
      // 10進⇒16進
      int rbId = rg.getCheckedRadioButtonId();
      if( rbId == R.id.radioButtonFloat ){
        flo_flg = true;
      }
      else{
        flo_flg = false;
      }
      orgFlo = 0.0f;
      orgDou = 0.0;
      orgBig = null;
      String text = etDec.getEditableText().toString();
      // NaN is accepted in any letter case; orgBig stays null, so no ppm is shown.
      if( "NaN".equalsIgnoreCase(text) ){
        orgFlo = Float.NaN;
        orgDou = Double.NaN;
      }
      else if( flo_flg ){
        orgFlo = Float.parseFloat( text );
        debug( "orgFlo="+orgFlo );
        // Infinite results, from "Infinity" or a finite value too large for float, leave orgBig
        // null, so ppm is skipped.
        if( !Float.isInfinite(orgFlo) ){
          orgBig = new BigDecimal( text );
        }
      }
      else{
        orgDou = Double.parseDouble( text );
        debug( "orgDou="+orgDou );
        if( !Double.isInfinite(orgDou) ){
          orgBig = new BigDecimal( text );
        }
      }
      int val1;
      int val2;
      if( flo_flg ){
        ((Buffer)byteBuff4).clear();
        byteBuff4.putFloat( orgFlo );
        // The stored bytes are read back as an int to print the bit pattern; for example 1.0f
        // gives 3F800000.
        val1 = byteBuff4.getInt( 0 );
        text = String.format( Locale.US, "%08X", val1 );
        etHex.setText( text );
      }
      else{
        ((Buffer)byteBuff8).clear();
        byteBuff8.putDouble( orgDou );
        // Printed as two 8-digit halves, high word first; for example 1.0 gives 3FF0000000000000.
        val1 = byteBuff8.getInt( 0 );
        val2 = byteBuff8.getInt( 4 );
        text = String.format( Locale.US, "%08X%08X", val1, val2 );
        etHex.setText( text );
      }
    }
    catch( Exception e ){
      debug( e.toString() );
      // 変換失敗の場合に残り続ける／不整合になる、直前の変換情報を破棄
      tvErr.setText( null );
      // Any parse failure, such as empty or malformed text, returns the decimal-error message
      // before the animation and error line are set.
      return( R.string.msg_dec_ng );
    }
    etHex.startAnimation( anim );
    // 16進⇒10進
    BigDecimal newBig = null;
    if( flo_flg ){
      if( !Float.isNaN(orgFlo) && !Float.isInfinite(orgFlo) ){
        // new BigDecimal(float) is the exact stored binary value, so subtracting orgBig gives the
        // rounding error.
        newBig = new BigDecimal( orgFlo );
      }
    }
    else{
      if( !Double.isNaN(orgDou) && !Double.isInfinite(orgDou) ){
        newBig = new BigDecimal( orgDou );
      }
    }
    BigDecimal ppm = null;
    if( (orgBig != null) && (newBig != null) ){
      if( orgBig.compareTo(ZERO) != 0 ){
        // Relative error times one million, kept to 16 places; typing 0.1 as float stores
        // 0.100000001490116..., which gives about +0.015ppm.
        ppm = newBig.subtract( orgBig ).multiply( MEGA ).divide( orgBig, 16, HUP );
        if( ppm.compareTo(ZERO) == 0 ){
          ppm = null;
        }
      }
    }
    StringBuilder sb = new StringBuilder();
    sb.append( "= " );
    if( flo_flg ){
      sb.append( orgFlo );
    }
    else{
      sb.append( orgDou );
    }
    // The ppm suffix appears only when a finite typed value was parsed; NaN and infinities show
    // the value alone.
    if( orgBig != null ){
      if( ppm == null ){
        sb.append( " (0ppm)" );
      }
      else{
        sb.append( String.format(Locale.US, " (%+.3fppm)", ppm) );
      }
    }
    tvErr.setText( sb.toString() );
    tvErr.startAnimation( anim );
    return( 0 );
  }

  static public int hex2dec( EditText etDec, RadioGroup rg, EditText etHex, TextView tvErr )
  {
    tvErr.setText( null );
    // 16進⇒10進
    String text = etHex.getEditableText().toString();
    ByteBuffer wk;
    int len = text.length();
    // Length alone sets the width: 8 digits decode as float, 16 as double, and any other length is
    // rejected before parsing.
    switch( len ){
      case 8:
        wk = byteBuff4;
        break;
      case 16:
        wk = byteBuff8;
        break;
      default:
        return( R.string.msg_hex_8nor16 );
    }
    ((Buffer)wk).clear();
    // Each pair of digits becomes one byte in text order, so the first pair is the most
    // significant byte.
    for( int i=0; i < len; i+=2 ){
      int val = get2Hex( text, i );
      if( val < 0 ){
        return( R.string.msg_hex_ng );
      }
      wk.put( (byte)val );
    }
    switch( len ){
      case 8:
        float neoFlo = wk.getFloat( 0 );
        etDec.setText( String.valueOf(neoFlo) );
        // Checking the button records the decoded width; checkHdr clears nothing because the hex
        // field holds focus.
        rg.check( R.id.radioButtonFloat );
        break;
      case 16:
        double neoDou = wk.getDouble( 0 );
        etDec.setText( String.valueOf(neoDou) );
        rg.check( R.id.radioButtonDouble );
        break;
      default:
        break;
    }
    etDec.startAnimation( anim );
    rg.startAnimation( anim );
    return( 0 );
  }
  /**
   * Parses two hex digits at offset into 0..255 in either letter case, or returns -1 at the first
   * invalid character; "7f" gives 0x70|0xF = 127.
   */
  private static int get2Hex( String txt, int offset )
  {
    int ret = 0;
    for( int i=0; i < 2; i++ ){
      ret <<= 4;
      char c = txt.charAt( offset+i );
      if( ('0' <= c) && (c <= '9') ){
        ret |= (c - '0');
      }
      else if( ('A' <= c) && (c <= 'F') ){
        ret |= ((c - 'A') + 0xA);
      }
      else if( ('a' <= c) && (c <= 'f') ){
        ret |= ((c - 'a') + 0xA);
      }
      else{
        ret = -1;
        break;
      }
    }
    return( ret );
  }

  @SuppressWarnings( "unused" )
  private static void debug( String str )
  {
  }
}
