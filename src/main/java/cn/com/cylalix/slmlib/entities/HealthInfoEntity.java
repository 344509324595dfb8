package cn.com.cylalix.slmlib.entities;

/**
 * 运动数据 of one day: steps, calories (kcal), distance (m) and, for history, the date yyyy-MM-dd.
 */
public class HealthInfoEntity {
    private int step;
    private int cal;
    private int distance;
    private String date;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
