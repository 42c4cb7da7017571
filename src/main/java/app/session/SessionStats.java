/*
 * Plain holder for three request counters that SessionTracker.loadStats fills from preferences.
 * The example prints getSessionCount as successes and getActivityCount as failures. The duration
 * comes back as stored, with no cap.
 */
package app.session;

/**
 * The request counters that SessionTracker.loadStats reads back.
 */
public class SessionStats {

    private int activityCount;
    private int sessionDuration;
    private int sessionCount;

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }
}
