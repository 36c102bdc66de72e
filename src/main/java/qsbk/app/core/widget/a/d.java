package qsbk.app.core.widget.a;

import android.content.Context;
import android.widget.Toast;

public class d {

    public static a makeText(Context context, String text, int duration) {
        return new a(Toast.makeText(context, text, duration));
    }
}
