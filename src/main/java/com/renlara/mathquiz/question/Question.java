/*
 * Holds one multiple-choice item as public string fields: question text, four options and the
 * answer come from the constructor, while option_5 and explanation stay null until their setters
 * run.
 */
package com.renlara.mathquiz.question;

public class Question {

    public String question_value;
    public String answer;
    public String option_1;
    public String option_2;
    public String option_3;
    public String option_4;
    public String option_5;
    public String explanation;

    /**
     * The answer comes last, after the four options, matching the order the JSON loader passes
     * them.
     */
    public Question(String question_value, String option_1, String option_2, String option_3, String option_4, String answer) {
        this.option_1 = option_1;
        this.option_2 = option_2;
        this.option_3 = option_3;
        this.option_4 = option_4;

        this.question_value = question_value;
        this.answer = answer;
    }

    public void setOption_5(String option_5) {
        this.option_5 = option_5;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
