/*
 * Shows a short toast holding the text of a string resource id; both public methods pass
 * LENGTH_SHORT, so they behave the same.
 */
package org.mortbay.ijetty.util;

import android.content.Context;
import android.widget.Toast;

public class IJettyToast {
	
    public static void showQuickToast(Context context, int id){
        showToast(context, id, Toast.LENGTH_SHORT);
    }
    
    public static void showServiceToast(Context context, int id){
        showToast(context, id, Toast.LENGTH_SHORT);
    }
    
    private static void showToast(Context context, int id, int duration){
        // An unknown id makes getString throw Resources.NotFoundException, and Toast.makeText
        // needs a thread with a Looper.
        String message = context.getResources().getString(id);
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

}
