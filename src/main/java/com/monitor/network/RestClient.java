/*
 * Sends the request map as a JSON POST to the server_url resource and reports back through the
 * abstract callbacks. Without a connected network it calls internetError at once, on the caller's
 * thread. Otherwise send runs on a new thread and does all the I/O there. Only the Runnable that
 * send returns is posted to the main looper, so onSuccess, onError, onAuthentication and
 * internetError from a request always run on the main thread.
 */
package com.monitor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.monitor.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts a request to the server as JSON as soon as it is created, off the main thread, and answers
 * on the main thread through one of its callbacks: onSuccess gets the body as it is for String,
 * else the body parsed into T.
 */
public abstract class RestClient<T> {

    public RestClient(Context context, Class<T> type, Map<String, Object> requestData) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A missing network and one that is present but not connected fail the same way, before
        // any thread or connection is made.
        if (network == null || !network.isConnected()) {
            internetError();
            return;
        }
        String address = context.getString(R.string.server_url);
        String body = new Gson().toJson(requestData);
        Handler main = new Handler(Looper.getMainLooper());
        // send(...) is evaluated on the new thread, so the blocking connect, write and read happen
        // there and not on the main thread.
        new Thread(() -> main.post(send(address, body, type))).start();
    }

    private Runnable send(String address, String body, Class<T> type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // From 400 on, the body is on the error stream, which can be null; read then gives "".
            String reply = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // 401 is checked first because the general branch below would otherwise take it as an
            // error.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return () -> onAuthentication(reply);
            } else if (status >= 400) {
                return () -> onError(reply);
            }
            // For String.class the raw body is passed on. For another type it is parsed, e.g.
            // {"result": true} into MainResult gives isResult() true.
            Object result = type == String.class ? reply : new Gson().fromJson(reply, type);
            return () -> onSuccess(result);
        } catch (JsonParseException e) {
            return () -> onError(e.getMessage());
        } catch (IOException e) {
            // Failures to connect, write or read are all reported as internetError, not onError.
            return this::internetError;
        }
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "";
        }
        // The delimiter \A matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream has no token and gives "".
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    public abstract void internetError();

    public abstract void onSuccess(Object object);

    public abstract void onError(String error);

    public abstract void onAuthentication(String authentication);
}
