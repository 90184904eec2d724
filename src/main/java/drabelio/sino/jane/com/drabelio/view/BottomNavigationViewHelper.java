/*
 * Makes a bottom navigation bar show every item's label and turns off the horizontal shift of the
 * selected item.
 */
package drabelio.sino.jane.com.drabelio.view;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * 底部导航: 始终显示文字, 选中时不平移
 */
public class BottomNavigationViewHelper {

    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
