// Stand-in for the Tencent XG push SDK (not served): the registration result a receiver gets.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    String token;

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
