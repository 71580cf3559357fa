/*
 * Carries a screening choice: a gender code, an age range defaulting to 0 through 80, a list of
 * selected job labels and a job id. getJobString turns the label list into one display string.
 */
package com.ixvivex.kl.view.tab_dropdown.bean;

import java.util.List;

public class ScreenSpModel {

    public static final int MAX_AGE = 80;
    public static final int MIN_AGE = 0;

    private int genderType;
    private int maxAge;
    private int minAge;
    private List<String> strings;
    private String jobId;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * Starts with gender code 0 and the full 0 to MAX_AGE range, with no labels and no job id.
     */
    public ScreenSpModel() {
        genderType = 0;
        minAge = 0;
        maxAge = MAX_AGE;
    }

    /**
     * Note the argument order, where maxAge comes before minAge. Values are stored as given, with
     * no range check against MIN_AGE or MAX_AGE.
     */
    public ScreenSpModel(int genderType, int maxAge, int minAge, List<String> strings,String jobId) {
        this.genderType = genderType;
        this.maxAge = maxAge;
        this.minAge = minAge;
        this.strings = strings;
        this.jobId = jobId;
    }

    public int getGenderType() {
        return genderType;
    }

    public void setGenderType(int genderType) {
        this.genderType = genderType;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public List<String> getStrings() {
        return strings;
    }

    public String getJobString(){
        // A null or empty list reads as "全部". Otherwise labels are joined with commas and no
        // trailing separator, so ["a","b","c"] gives "a,b,c".
        if(strings == null || strings.size() == 0){
            return "全部";
        }else{
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for(String s : this.strings){
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(s);
                i++;
            }
            return builder.toString();
        }
    }

    public void setStrings(List<String> strings) {
        this.strings = strings;
    }
}
