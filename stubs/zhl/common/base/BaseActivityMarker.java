// Stand-in for the maker's common library (not served): the root of the app's screens.
package zhl.common.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivityMarker extends FragmentActivity implements View.OnClickListener {

    public void initComponentEvent() {
    }

    public void initComponentValue() {
    }

    @Override
    public void onClick(View v) {
    }
}
