/*
 * Fetches a JSON question set over HTTP with Volley and hands the parsed Question list to a
 * callback. The background step only clears the list and queues the request; Volley later runs one
 * of two listeners, which stop the queue and then call onQuestionListLoaded or onQuestionError.
 */
package com.renlara.mathquiz.question;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.mathquiz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadQuestionListAysnc extends AsyncTask<Void, Void, Void> {


    Context context;
    LoadCallbackQuestionList loadCallbackQuestionList;
    String topic_Name;
    ArrayList<Question> questionArrayList;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int position = 0;
    boolean isFirst = true;
    boolean isMath = false;

    public LoadQuestionListAysnc(Context context, String topic_name, LoadCallbackQuestionList loadCallbackQuestionList,boolean isMath) {
        this.context = context;
        this.loadCallbackQuestionList = loadCallbackQuestionList;
        this.topic_Name = topic_name;
        questionArrayList = new ArrayList<>();
        // Opens the "question_number" preferences in private mode and reads a saved "position",
        // which is 0 when nothing is stored.
        sharedPreferences = context.getSharedPreferences("question_number", 0);
        editor = sharedPreferences.edit();
        position = sharedPreferences.getInt("position", 0);
        this.isMath = isMath;

    }

    @Override
    protected Void doInBackground(Void... voids) {

        questionArrayList.clear();
        makeJsonArrayRequest();
        return null;

    }


    private void makeJsonArrayRequest() {

        // A new queue is made for each request, and whichever listener runs stops it once its
        // response or error arrives.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url;

        // isMath picks between the two URL string resources.
        url = isMath?context.getResources().getString(R.string.math_url):context.getResources().getString(R.string.question_url);

        JsonObjectRequest json = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();

                try {
                    // Expects a top-level "question" array whose objects each hold question_value,
                    // option_1 to option_4 and answer; a missing key or wrong type throws
                    // JSONException, which skips the success callback and reports onQuestionError
                    // instead.
                    JSONArray jsonArray = response.getJSONArray("question");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Question question = new Question(jsonObject.getString("question_value"), jsonObject.getString("option_1"), jsonObject.getString("option_2"),
                                jsonObject.getString("option_3"), jsonObject.getString("option_4"),jsonObject.getString("answer"));
                        questionArrayList.add(question);
                        Log.d("TAG", "Question data " + i+question.question_value);

                        if(isFirst){
                            isFirst=false;
                        }

                    }
                    // Reached only after every item parses, passing the same list this task filled
                    // together with the topic name given at construction.
                    loadCallbackQuestionList.onQuestionListLoaded(questionArrayList, topic_Name);


                } catch (JSONException e) {

                    loadCallbackQuestionList.onQuestionError();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // Network and HTTP failures end in the same callback as a parse failure, so
                // callers cannot tell them apart.
                loadCallbackQuestionList.onQuestionError();

            }
        });
        requestQueue.add(json);


    }
}
