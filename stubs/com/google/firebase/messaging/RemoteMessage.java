/*
 * Stand-in for the Firebase Cloud Messaging client's RemoteMessage, which no registry here serves.
 * It reads a message from the Bundle it is built from: the fields under their FCM keys, and every
 * other key as the message's data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage implements Parcelable {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.equals("collapse_key")
                    && !key.equals("from") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * Reads only google.message_id. The FCM client's getMessageId falls back to the message_id
     * key, so a Bundle holding only message_id gives null here but an ID there.
     */
    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public int getTtl() {
        return bundle.getInt("google.ttl");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            return new RemoteMessage(in.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
