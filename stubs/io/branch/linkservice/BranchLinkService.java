// Replacement for Branch's link service (its servers are not here). The Branch SDK stays; a run
// points it here with Branch's own setting, Branch.getInstance().setBranchRemoteInterface(...).
// It answers the SDK's install and open requests, resolving the link the request carries into its
// data as Branch does for long links: the link's query parameters. A session without a link gets
// no link data; other requests get an empty answer.
package io.branch.linkservice;

import android.net.Uri;

import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BranchLinkService extends BranchRemoteInterface {
    private static final String[] LINK_KEYS = {"android_app_link_url", "push_identifier"};

    private final String identityId = UUID.randomUUID().toString();
    private final String deviceFingerprintId = UUID.randomUUID().toString();

    @Override
    public BranchResponse doRestfulGet(String url) {
        return new BranchResponse("{}", 200);
    }

    @Override
    public BranchResponse doRestfulPost(String url, JSONObject body) throws BranchRemoteException {
        if (!url.endsWith("v1/install") && !url.endsWith("v1/open")) {
            return new BranchResponse("{}", 200);
        }
        try {
            final JSONObject response = new JSONObject()
                    .put("session_id", UUID.randomUUID().toString())
                    .put("identity_id", identityId)
                    .put("device_fingerprint_id", deviceFingerprintId)
                    .put("link", "https://link.local/?%24identity_id=" + identityId)
                    .put("data", linkData(body, url.endsWith("v1/install")).toString());
            return new BranchResponse(response.toString(), 200);
        } catch (JSONException e) {
            throw new BranchRemoteException(-113);
        }
    }

    private static JSONObject linkData(JSONObject request, boolean firstSession) throws JSONException {
        final JSONObject data = new JSONObject().put("+is_first_session", firstSession);
        String link = null;
        for (String key : LINK_KEYS) {
            if (link == null && request.optString(key).length() > 0) {
                link = request.optString(key);
            }
        }
        if (link == null) {
            return data.put("+clicked_branch_link", false);
        }
        final Uri uri = Uri.parse(link);
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        return data.put("+clicked_branch_link", true).put("~referring_link", link);
    }
}
