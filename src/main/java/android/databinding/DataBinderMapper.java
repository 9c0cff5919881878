/*
 * Maps layouts to their binding classes in both directions. getDataBinder turns a layout id and an
 * inflated root into a binding, and getLayoutId turns a root view's tag back into a layout id.
 * convertBrIdToString turns a BR property id into its name. Only the four layouts listed here have
 * bindings, and any other id or tag yields null or 0.
 */
package android.databinding;

/**
 * 布局与绑定类的对照（通常由绑定编译器生成）：DataBindingUtil按布局id或根视图的tag找到绑定类
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Each case hands off to the binding's static bind, which checks the root's tag again before
     * building the binding. A layout id that is not listed returns null, so the caller can tell
     * that the layout has no binding.
     */
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
                case com.pririlix.mobike.R.layout.activity_auth:
                    return com.pririlix.mobike.databinding.ActivityAuthBinding.bind(view, bindingComponent);
                case com.pririlix.mobike.R.layout.activity_main:
                    return com.pririlix.mobike.databinding.ActivityMainBinding.bind(view, bindingComponent);
                case com.pririlix.mobike.R.layout.activity_usercenter:
                    return com.pririlix.mobike.databinding.ActivityUsercenterBinding.bind(view, bindingComponent);
                case com.pririlix.mobike.R.layout.pledge_frag:
                    return com.pririlix.mobike.databinding.PledgeFragBinding.bind(view, bindingComponent);
        }
        return null;
    }

    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // 没有以merge为根的绑定布局
        switch(layoutId) {
        }
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The hash only narrows the choice, and equals confirms the exact tag. A different tag
        // that happens to share a hash breaks out of its case and reaches the final return 0.
        final int code = tag.hashCode();
        switch(code) {
            case 98995620: {
                if(tag.equals("layout/activity_auth_0")) {
                    return com.pririlix.mobike.R.layout.activity_auth;
                }
                break;
            }
            case 423753077: {
                if(tag.equals("layout/activity_main_0")) {
                    return com.pririlix.mobike.R.layout.activity_main;
                }
                break;
            }
            case 1936937372: {
                if(tag.equals("layout/activity_usercenter_0")) {
                    return com.pririlix.mobike.R.layout.activity_usercenter;
                }
                break;
            }
            case -1950332860: {
                if(tag.equals("layout/pledge_frag_0")) {
                    return com.pririlix.mobike.R.layout.pledge_frag;
                }
                break;
            }
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * As a nested class it is initialized on first use, so the array is only built when a name is
     * first asked for. For example, id 10 gives "user", while 11 or -1 gives null.
     */
    private static class InnerBrLookup {
        // 下标即BR中的id
        static String[] sKeys = new String[]{
            "_all"
            ,"authSuccess"
            ,"balance"
            ,"deposit"
            ,"isAuth"
            ,"isDeposit"
            ,"needSafetyFee"
            ,"orderId"
            ,"safetyFee"
            ,"showSafeBar"
            ,"user"};
    }
}
