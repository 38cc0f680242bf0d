// Stand-in for Play services' SMS Retriever: see SmsRetriever.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    public Task<Void> startSmsRetriever() { return Tasks.forResult(null); }
}
