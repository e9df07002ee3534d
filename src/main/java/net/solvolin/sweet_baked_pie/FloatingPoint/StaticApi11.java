/*
 * Keeps the API 11 call setTextIsSelectable in its own class, which ActivityMain calls only after
 * its SDK check.
 */
package net.solvolin.sweet_baked_pie.FloatingPoint;

import android.annotation.TargetApi;
import android.widget.EditText;

public class StaticApi11
{
  @TargetApi(11)
  public static void setTextIsSelectable( EditText et, boolean select )
  {
    et.setTextIsSelectable( select );
  }
}
