// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The Wear data layer: every item the phone puts is kept in
// sentToWatch, in order, as the data the watch received, once the client is connected; an asset's
// bytes are handed back from the asset itself.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataApi {
    public static final List<DataItem> sentToWatch = new ArrayList<>();

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.uri, request.dataMap);
        final PendingResult<DataItemResult> result = new PendingResult<>(null);
        client.whenConnected(new Runnable() {
            @Override
            public void run() {
                // Each put adds an entry, even to the same uri; Wear keeps only the newest item
                // per uri.
                sentToWatch.add(item);
                result.setResult(new DataItemResult(new Status(0, "SUCCESS")));
            }
        });
        return result;
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(new ByteArrayInputStream(asset.data)));
    }

    public static class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class GetFdForAssetResult {
        private final InputStream inputStream;

        GetFdForAssetResult(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }
}
