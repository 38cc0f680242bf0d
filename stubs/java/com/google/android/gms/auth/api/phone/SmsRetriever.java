// Stand-in for Play services' SMS Retriever, whose start fails where Play services are missing (as
// under Robolectric): the start succeeds, and the SMS_RETRIEVED broadcast is the host's part.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    public static SmsRetrieverClient getClient(Context c) { return new SmsRetrieverClient(); }
}
