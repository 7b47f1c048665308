/*
 * Records an install step number with the wall-clock time the record was built; it has no Gson
 * annotations.
 */
package com.oblarix.protecthor.repository.model;

public class InstallStepLog {

    private Integer id;
    private Integer step;
    private long timeMs;

    /**
     * timeMs comes from System.currentTimeMillis() at construction; id stays null until setId.
     */
    public InstallStepLog(Integer step) {
        this.step = step;
        this.timeMs = System.currentTimeMillis();
    }

    public Integer getId() {
        return id;
    }

    public Integer getStep() {
        return step;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }
}
