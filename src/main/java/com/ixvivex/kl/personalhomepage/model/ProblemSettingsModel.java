/*
 * A plain serializable holder with three text fields that start as empty strings rather than null,
 * two TextWatcher references, and three boolean flags that start false, all reached through
 * getters and setters that do no checks.
 */
package com.ixvivex.kl.personalhomepage.model;

import android.text.TextWatcher;

import java.io.Serializable;

public class ProblemSettingsModel implements Serializable
{

    public String question="";

    /**
     * Read and written by getAnswer and setAnswer, whose names differ from this field's; the field
     * is also public, so both routes change the same value.
     */
    public String answerDigest="";

    public String number = "";

    private TextWatcher topWatch;

    private TextWatcher bottomWatch;

    /**
     * Only setHaveanswer changes this flag; nothing here ties it to whether answerDigest is empty.
     */
    private boolean isHaveanswer=false;

    private boolean topFocus=false;

    private boolean bottomFocus=false;

    public TextWatcher getTopWatch()
    {
        return topWatch;
    }

    public TextWatcher getBottomWatch()
    {
        return bottomWatch;
    }

    public void setTopWatch(TextWatcher topWatch)
    {
        this.topWatch = topWatch;
    }

    public void setBottomWatch(TextWatcher bottomWatch)
    {
        this.bottomWatch = bottomWatch;
    }


    public boolean isTopFocus()
    {
        return topFocus;
    }

    public boolean isBottomFocus()
    {
        return bottomFocus;
    }

    public void setTopFocus(boolean topFocus)
    {
        this.topFocus = topFocus;
    }

    public void setBottomFocus(boolean bottomFocus)
    {
        this.bottomFocus = bottomFocus;
    }


    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getQuestion()
    {
        return question;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }

    public String getAnswer()
    {
        return answerDigest;
    }

    public void setAnswer(String answer)
    {
        this.answerDigest = answer;
    }

    public boolean isHaveanswer()
    {
        return isHaveanswer;
    }

    public void setHaveanswer(boolean haveanswer)
    {
        isHaveanswer = haveanswer;
    }
}
