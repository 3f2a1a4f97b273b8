// Stand-in for the Tencent map SDK's map view: the map engine is not rebuilt, it is a plain view that shows the place's title and coordinates.
package map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MapView extends TextView {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#E8F0D8"));
        setTextColor(Color.parseColor("#333333"));
    }

    public void setPlace(String title, String lat, String lng) {
        setText(title + "\n" + lat + ", " + lng);
    }
}
