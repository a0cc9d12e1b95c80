package com.pelbelor.fep.aphone.activity.recharge;

/**
 * The page's "enter member" call, run on the main thread: lists the member products.
 */
class MemberEnterTask implements Runnable {

    private final RechargeMemberActivity.MemberJsBridge bridge;

    MemberEnterTask(RechargeMemberActivity.MemberJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.getActivity().requestMemberList();
    }
}
