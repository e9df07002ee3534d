/*
 * A KeyboardView that, while inEditMode is true, is built on a Context wrapper whose
 * getSystemService returns null for the audio service and passes every other name through.
 * ActivityMain clears the flag before inflating its layout, so at run time the view gets the real
 * Context.
 */
package net.solvolin.sweet_baked_pie.FloatingPoint;

import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class KeyView extends KeyboardView
{
  /**
   * Starts true, so any inflation before ActivityMain clears it uses the Wrapper.
   */
  static public boolean inEditMode = true;


  public KeyView( Context context, AttributeSet attrs )
  {
    super( inEditMode ? new Wrapper(context) : context, attrs );
    // LayoutInspector等での参照のみの場合にダミーとして働かすことで、例外予防
  }

  public KeyView( Context context, AttributeSet attrs, int defStyle )
  {
    super( inEditMode ? new Wrapper(context) : context, attrs, defStyle );
    // LayoutInspector等での参照のみの場合にダミーとして働かすことで、例外予防
  }

  public static class Wrapper extends ContextWrapper
  {
    private Context context = null;

    public Wrapper( Context context )
    {
      super( context );
      this.context = context;
    }

    @Override
    public Object getSystemService( String name )
    {
      if( Context.AUDIO_SERVICE.equals(name) ){
        return( null );
      }
      else{
        return( context.getSystemService(name) );
      }
    }
  }
}
