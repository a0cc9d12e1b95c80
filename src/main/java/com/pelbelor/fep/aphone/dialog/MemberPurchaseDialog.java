/*
 * Lists the member products it is given. A tap sends a type 63 request for that product and its
 * pay channel through RequestManager, with this fragment as listener. onRequestFinished handles
 * both kinds of reply. A 63 reply that is already paid finishes at once; otherwise its order
 * number goes out in a type 64 request, and a 64 reply with status 1 also finishes. Finishing
 * dismisses the dialog and posts a ChargeEvent, and failures become toasts.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.entity.OrderStatusEntity;
import com.pelbelor.fep.aphone.entity.ProductMemberEntity;
import com.pelbelor.fep.aphone.entity.PurchaseMemberResult;
import com.pelbelor.fep.aphone.event.ChargeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

/**
 * The member products; buying one places the order (code 63) and then asks whether it is paid (code 64). Only
 * a paid order posts BUY_MEMBER_SUCCESS.
 */
public class MemberPurchaseDialog extends DialogFragment implements RequestManager.RequestListener {

    private static final String ARG_PRODUCTS = "products";

    private ArrayList<ProductMemberEntity> products;

    public static MemberPurchaseDialog newInstance(List<ProductMemberEntity> products) {
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable, and
        // fragment arguments survive the fragment being recreated.
        args.putSerializable(ARG_PRODUCTS, new ArrayList<ProductMemberEntity>(products));
        MemberPurchaseDialog dialog = new MemberPurchaseDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void show(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), "member_purchase");
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back from the arguments each time the view is made, so the list is also there after
        // recreation.
        products = (ArrayList<ProductMemberEntity>) getArguments().getSerializable(ARG_PRODUCTS);
        View view = inflater.inflate(R.layout.me_member_purchase_dialog, container, false);
        List<String> names = new ArrayList<String>();
        for (ProductMemberEntity product : products) {
            // Price is stored in fen and shown in yuan: 1990 becomes ¥19.90 after the name.
            names.add(String.format(Locale.CHINA, "%s  ¥%.2f", product.product_name, product.price / 100f));
        }
        ListView list = (ListView) view.findViewById(R.id.lv_products);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ProductMemberEntity product = products.get(position);
                RequestManager.execute(getActivity(), RequestFactory.create(63, product.product_id, product.pay_channel),
                        MemberPurchaseDialog.this);
            }
        });
        return view;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        // A reply may arrive after the fragment has left its activity, and in that case nothing is
        // done.
        if (getActivity() == null) {
            return;
        }
        if (!result.isSuccess()) {
            // Failed replies of either type share the error path, which shows the server's
            // message.
            onRequestError(request, result.getMessage(), null);
            return;
        }
        if (request.getRequestType() == 63) {
            PurchaseMemberResult order = (PurchaseMemberResult) result.getData();
            if (order.pay_status == 1) {
                paid();
            } else {
                RequestManager.execute(getActivity(), RequestFactory.create(64, order.internal_order_no), this);
            }
        } else if (((OrderStatusEntity) result.getData()).status == 1) {
            paid();
        } else {
            // The order is still unpaid after the check, so the dialog stays open and only a toast
            // is shown.
            ObjectUtils.showToast(getActivity(), "支付未完成，会员未开通");
        }
    }

    private void paid() {
        dismiss();
        EventBus.getDefault().post(new ChargeEvent(ChargeEvent.Type.BUY_MEMBER_SUCCESS));
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
        // No toast is shown once the fragment is detached, because getActivity returns null then.
        if (getActivity() != null) {
            ObjectUtils.showToast(getActivity(), error);
        }
    }

    @Override
    public void onRequestCancelled(Request request) {
    }
}
