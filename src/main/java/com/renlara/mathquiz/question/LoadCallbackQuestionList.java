/*
 * Callback receiving a loaded question list with its topic name, a single question, or a failure.
 */
package com.renlara.mathquiz.question;

import java.util.ArrayList;

public interface LoadCallbackQuestionList {
    void onQuestionListLoaded(ArrayList<Question> questionArrayList,String topic_name);
    void onQuestionError();
    void onQuestionLoaded(Question question);

}
