// Stand-in for the maker's common library (not served): the root of the app's fragments.
package zhl.common.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ObjectUtils;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog loadingDialog;

    public void initListeners() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void initViews() {
    }

    public void bindData() {
    }

    public void bindListeners() {
    }

    public void updateView() {
    }

    public void reportPageView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            reportPageView();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(String text) {
        if (getActivity() != null) {
            ObjectUtils.showToast(getActivity(), text);
        }
    }

    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void executeRequest(Request request, RequestManager.RequestListener listener) {
        if (getActivity() != null) {
            RequestManager.execute(getActivity(), request, listener);
        }
    }

    public void executeRequestWithLoading(Request request, RequestManager.RequestListener listener) {
        if (getActivity() == null) {
            return;
        }
        showLoading();
        RequestManager.execute(getActivity(), request, listener, new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }
}
