/*
 * Lists the user's notifications and opens one when tapped. Each time its view is created, it asks
 * NotificationClient for the list. On success, the JSON array replaces notificationList and its
 * messageSubject values refill the adapter in the same order, so a list position is also an index
 * into notificationList. A tap wraps that entry as "meta" of a new object, passes it to the host
 * CommonActivity, and pops the fragment.
 */
package com.belvirio.swing_module.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvirio.swing_module.activity.common.CommonActivity;
import com.belvirio.swing_module.system.network.NotificationClient;
import com.belvirio.swing_module.system.network.NotificationClientResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사용자의 알림 목록입니다. 누르면 푸시와 같이 알림을 엽니다.
 */
public class NotificationFragment extends Fragment {

    private JSONArray notificationList = new JSONArray();

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject push = new JSONObject();
                    push.put("meta", notificationList.getJSONObject(position));
                    ((CommonActivity) getActivity()).movePushNotification(push);
                    getFragmentManager().popBackStack();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        NotificationClient.getNotificationList(getActivity(), new NotificationClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String resultStr) {
                // The response is asynchronous and may arrive after the fragment is detached, when
                // getActivity would be null; late results like that are dropped.
                if (!isAdded()) {
                    return;
                }
                try {
                    notificationList = new JSONArray(resultStr);
                    // Clearing first stops a repeated request from duplicating rows. A missing
                    // subject shows as an empty row, because optString returns "".
                    adapter.clear();
                    for (int i = 0; i < notificationList.length(); i++) {
                        adapter.add(notificationList.getJSONObject(i).optString("messageSubject"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return listView;
    }
}
