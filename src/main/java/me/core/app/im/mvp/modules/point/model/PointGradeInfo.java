/*
 * Groups a user's grade, a valid point amount held as a double and a list of integer benefit
 * codes, with plain getters and setters and no checks.
 */
package me.core.app.im.mvp.modules.point.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PointGradeInfo {
    /**
     * Null until setBenefits runs; getBenefits hands back the stored list itself, not a copy.
     */
    private List<Integer> benefits;
    private int userGrade;
    private double validPoint;

    public List<Integer> getBenefits() {
        return benefits;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public double getValidPoint() {
        return validPoint;
    }

    public void setBenefits(List<Integer> benefits) {
        this.benefits = benefits;
    }

    public void setUserGrade(int userGrade) {
        this.userGrade = userGrade;
    }

    public void setValidPoint(double validPoint) {
        this.validPoint = validPoint;
    }
}
