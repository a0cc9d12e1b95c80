// Stand-in for the maker's common library (not served): shares text through Android's ACTION_SEND chooser.
package zhl.common.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import java.util.List;

public class ShareUtils {

    public static void share(SocializeShareEntity entity, Activity activity, UMShareListener listener) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{entity.content, entity.share_url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, entity.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        UMShareAPI.get(activity).share(activity, Intent.createChooser(send, entity.title), listener);
    }

    /** Lets the user pick one of the entries by its title, then shares that one. */
    public static void shareList(final List<SocializeShareEntity> entities, final Activity activity,
            final UMShareListener listener) {
        String[] titles = new String[entities.size()];
        for (int i = 0; i < titles.length; i++) {
            SocializeShareEntity entity = entities.get(i);
            titles[i] = TextUtils.isEmpty(entity.title) ? entity.share_url : entity.title;
        }
        new AlertDialog.Builder(activity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(entities.get(which), activity, listener);
                    }
                })
                .show();
    }
}
