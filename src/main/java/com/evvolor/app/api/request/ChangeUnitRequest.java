/*
 * Posts the chosen unit system, identified by the Units constant's ordinal sent as a string.
 */
package com.evvolor.app.api.request;

import android.util.Pair;

import com.evvolor.app.settings.units.Units;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ChangeUnitRequest extends ApiRequest<JSONObject> {
    private final int unit;

    public ChangeUnitRequest(Units unit) {
        super();
        // Uses the ordinal, so the id depends on declaration order in Units: the third constant
        // goes out as "2", and reordering the enum changes what the server receives.
        this.unit = unit.ordinal();
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        return ApiManager.getInstance().get(BaseApi.class)
                .post("/user/update/unit-system", requestBody(Pair.create("unit_system_id", String.valueOf(unit)))
                );
    }
}
