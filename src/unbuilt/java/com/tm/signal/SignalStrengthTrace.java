/*
 * Keeps the shared record of how many seconds were spent at each signal level for each
 * transmission mode, and turns it into a connection-quality score. SignalHistogram2 passes closed
 * elements to recordElement. That method adds the seconds to histograms and to per-mode running
 * sums of time and of time weighted by a logistic curve of the dBm value. reload rebuilds those
 * sums from the last two days stored in the database. As a PersistTask, the class turns histograms
 * into SignalSample rows in isReady, which serialize inserts after pruning rows older than five
 * days.
 */
package com.tm.signal;

import com.tm.config.CoreMediator;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.scheduler.Schedulers2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class SignalStrengthTrace implements PersistTask {
    /**
     * Created on demand by SignalHistogram2 and shared through its static field.
     */
    static SignalStrengthTrace instance;//singleton instance
    private static Callback listener;
    /**
     * Seconds per dBm level for each mode name, collected since the last reload; isReady builds
     * its rows from this map.
     */
    public HashMap<String, SignalHistogram> histograms;
    /**
     * Rows built by isReady and written by serialize; only isReady and flush empty it.
     */
    public List<SignalSample> entities = new ArrayList<>();
    /**
     * Stored histograms of the last two days, keyed by mode name; they are used only to seed the
     * running sums.
     */
    private HashMap<String, SignalHistogram> recentHistograms;
    private HashMap<String, Double> weightByMode;
    private HashMap<String, Double> offsetByMode;
    /**
     * Running sum per mode of seconds times the sigmoid score; the "off" entry always stays 0.
     */
    private HashMap<String, Double> qoncByMode;
    /**
     * Running seconds per mode, including "off".
     */
    private HashMap<String, Double> timeByMode;

    /**
     * Weights and offsets exist for exactly five mode names, and recordElement drops elements with
     * any other networkName. The history is loaded here, and another reload is scheduled on the
     * computation scheduler with a two-hour delay.
     */
    SignalStrengthTrace() {
        weightByMode = new HashMap<>(5);
        weightByMode.put("mobile GSM", -0.200);
        weightByMode.put("mobile LTE", -0.17);
        weightByMode.put("wifi GSM", -0.200);
        weightByMode.put("wifi LTE", -0.17);
        weightByMode.put("off", +0.00);
        offsetByMode = new HashMap<>(5);
        offsetByMode.put("mobile GSM", -19.);
        offsetByMode.put("mobile LTE", -18.);
        offsetByMode.put("wifi GSM", -19.);
        offsetByMode.put("wifi LTE", -18.);
        offsetByMode.put("off", +0.00);
        recentHistograms = new HashMap<>(3);
        histograms = new HashMap<>(3);
        //load history
        reload();
        //reload every 2 hours
        Schedulers2.computation().schedule(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 2L, TimeUnit.HOURS);
    }

    /**
     * Logistic score between 0 and 1 that rises as the dBm value gets stronger when the weight is
     * negative. For mobile GSM (-0.2, -19) at -95 dBm the exponent is 19 - 19 = 0, giving 0.5. For
     * mobile LTE (-0.17, -18) at -100 dBm the exponent is -1, giving about 0.73; at -120 dBm it
     * gives about 0.08.
     */
    private static double sigmoid(int x, double weight, double offset) {
        return 1. / (1. + Math.exp(weight * ((double) (x)) + offset));
    }

    /**
     * Adds w seconds to the mode's time and w times the sigmoid score to its QoNC, skipping the
     * score for "off". A mode missing from either map is left unchanged in that map.
     */
    private void accumulate(String modelName, double w, int signal,
                            double weight, double offset) {
        Double temp = null;
        temp = qoncByMode.get(modelName);
        if (temp != null && !modelName.equals("off")) {
            temp = temp + w * SignalStrengthTrace.sigmoid(signal, weight, offset);
            qoncByMode.put(modelName, temp);
        }
        temp = null;
        temp = timeByMode.get(modelName);
        if (temp != null) {
            temp = temp + w;
            timeByMode.put(modelName, temp);
        }
    }

    /**
     * Returns the time-weighted average score over all modes as a percentage. For example, 600 s
     * of mobile GSM at -95 dBm gives 300 / 600 * 100 = 50. When all recorded time is "off", or no
     * time is recorded at all, the total equals the "off" time with no score, and -99 is returned
     * instead.
     */
    private Double qualityPercent() {
        Double qonc = 0.d;
        Double weight = 0.d;
        Double quality = 0.d;
        Set<String> transmissionModes = timeByMode.keySet();
        if (transmissionModes != null) {
            for (String x : transmissionModes) {
                new StringBuilder("Transmission mode: ").append(x).append("|| QoNC: ").append(qoncByMode.get(x))
                        .append("|| Time: ").append(timeByMode.get(x));
                qonc = qonc + qoncByMode.get(x);
                weight = weight + timeByMode.get(x);
            }
        }
        if (weight > 0.00001)// to protect against zero division
        {
            quality = qonc * 100 / weight;
        }
        //check special cases
        if (weight.doubleValue() == timeByMode.get("off").doubleValue() && qonc == 0.d) {
            quality = -99.d;//special value to indicate "off"
        }
        return quality;
    }

    /**
     * Loads rows newer than two days before now into recentHistograms; a failure is reported and
     * leaves whatever was already loaded.
     */
    private void loadHistory(TrafficDatabase tds) {
        try {
            tds.loadSignalStrength(recentHistograms,
                    SystemInfo.getPrimaryCounter() - 2 * 24 * 60 * 60 * 1000 /*2 days*/
            );
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Sets each loaded mode's sums from its stored histogram: the seconds are summed into time,
     * and seconds times the score into QoNC, with the score taken as 0 for "off". Modes that were
     * not loaded keep the zeros set by reload.
     */
    private void recomputeAverages() {
        if (recentHistograms == null || recentHistograms.isEmpty()) {
            return;
        }
        Set<String> k = recentHistograms.keySet();
        double sum, sumOfWeights, temp;
        if (k != null) {
            for (String mode : k) { //find all recordings from a particular transmission mode
                double weight = weightByMode.get(mode);
                double offset = offsetByMode.get(mode);
                Set<Integer> ss = recentHistograms.get(mode).histogram.keySet();
                //get signal levels recorded for this transmission mode
                if (ss != null) {
                    sum = 0.d;
                    sumOfWeights = 0.d;
                    for (Integer signalLevel : ss) { //go through all signal levels
                        int duration = recentHistograms.get(mode).histogram.get(signalLevel);
                        sumOfWeights += duration;
                        temp = mode.equals("off") ? (0.d) : (sigmoid(signalLevel, weight, offset) * (double) duration);
                        sum += temp;
                        new StringBuilder("SignalLevel ").append(signalLevel).append(" [dBm] occurs ").append(duration)
                                .append(" [s].");

                    } //for all signalLevels
                } //ss!=null
                else {
                    sum = 0;
                    sumOfWeights = 0;
                }
                qoncByMode.put(mode, sum);
                timeByMode.put(mode, sumOfWeights);
            }//for all transmission modes
        } //k!=null

    }

    /**
     * Elements without a signal, or whose mode name lacks a weight or offset, are ignored. The
     * element's seconds go into the running sums and into the mode's histogram, stamped with 0 as
     * the update time.
     */
    final void recordElement(SignalHistogramElement element) {
        if (element == null || element.signal == null) {
            return;
        }
        String modelName = element.networkName;
        if (!weightByMode.containsKey(modelName) || !offsetByMode.containsKey(modelName)) {
            return;
        }
        int signalStrength = element.signal.dbm;
        int duration = element.durationSeconds();
        double weight = weightByMode.get(modelName);
        double offset = offsetByMode.get(modelName);
        accumulate(modelName, duration, signalStrength, weight, offset);
        SignalHistogram tempSHH = histograms.get(modelName);
        if (tempSHH == null) {
            tempSHH = new SignalHistogram();
            tempSHH.add(signalStrength, (int) duration, 0);
            histograms.put(modelName, tempSHH);
        } else {
            tempSHH.add(signalStrength, (int) duration, 0);
        }
        if (listener != null) {
            qualityPercent();
        }
    }

    @Override
    public void serialize(TrafficDatabase tds) throws Exception {
        // Does nothing until isReady has built rows. Rows older than five days (432,000,000 ms)
        // are deleted first, even if the inserts later fail. An insert that throws is reported and
        // skipped, and the transaction still commits the other rows.
        if (entities.size() > 0) {
            try {
                long now = SystemInfo.getPrimaryCounter();
                long drop = now - 432000000L;//5 days
                tds.database.delete("SignalStrength", "date < ?", new String[]{String.valueOf(drop)});
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
            List<SignalSample> ent = entities;
            try {
                tds.database.beginTransaction();
                try {
                    for (SignalSample entity : ent) {
                        try {
                            tds.insertSignalStrength.bindLong(1, entity.timestamp);
                            tds.insertSignalStrength.bindLong(2, entity.cellId);
                            tds.insertSignalStrength.bindLong(3, entity.strength);
                            tds.insertSignalStrength.bindLong(4, entity.count);
                            tds.insertSignalStrength.executeInsert();
                            new StringBuilder("insert SignalEntity: ").append(entity.toString());
                        } catch (Exception e) {
                            CoreMediator.reportException(e);
                        }
                    }
                    tds.database.setTransactionSuccessful();
                } catch (Exception e) {
                    CoreMediator.reportException(e);
                } finally {
                    tds.database.endTransaction();
                }
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        } //end entities > 0
    }

    /**
     * Rebuilds entities on every call: one row per mode and dBm level. The mode is mapped to codes
     * 1 to 4 in the cellId column (0 for "off" or any other name), the level goes in as strength,
     * its seconds as count, and now as the date. histograms itself is kept, so each call repeats
     * the totals since the last reload. Always returns true.
     */
    @Override
    public boolean isReady() {
        entities.clear();
        //for each histogram
        int modeCode;
        Set<String> modes = histograms.keySet();
        if (modes != null) {
            for (String mode : modes) {
                switch (mode) {
                    case "mobile GSM":
                        modeCode = 1;
                        break;
                    case "mobile LTE":
                        modeCode = 2;
                        break;
                    case "wifi GSM":
                        modeCode = 3;
                        break;
                    case "wifi LTE":
                        modeCode = 4;
                        break;
                    default:
                        modeCode = 0;
                        break;
                }
                //go through all signal levels
                Set<Integer> signalClasses = histograms.get(mode).histogram.keySet();
                if (signalClasses != null) {
                    for (int signal : signalClasses) {
                        //get total count
                        int count;
                        count = histograms.get(mode).histogram.get(signal);
                        SignalSample entity = null;
                        entity = new SignalSample(
                                SystemInfo.getPrimaryCounter(), //date
                                modeCode, //cellId
                                signal, //strength
                                count //count
                        );
                        entities.add(entity);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void flush() {
        // Drops the built rows only; histograms keeps its totals.
        entities.clear();
    }

    @Override
    public String getVersionName() {
        return "RO.SignalStrengthTrace";
    }

    /**
     * Clears all collected data, loads the last two days, resets the sums of all five modes to
     * zero, and rebuilds them from what was loaded. It also creates qoncByMode and timeByMode, so
     * it must run before recordElement or qualityPercent; the constructor ensures this.
     */
    void reload() {
        recentHistograms.clear();
        histograms.clear();
        loadHistory(CoreMediator.instance.cellTracker);
        qoncByMode = new HashMap<>(5);
        qoncByMode.put("mobile GSM", 0.d);
        qoncByMode.put("mobile LTE", 0.d);
        qoncByMode.put("wifi GSM", 0.d);
        qoncByMode.put("wifi LTE", 0.d);
        qoncByMode.put("off", 0.d);
        timeByMode = new HashMap<>(5);
        timeByMode.put("mobile GSM", 0.d);
        timeByMode.put("mobile LTE", 0.d);
        timeByMode.put("wifi GSM", 0.d);
        timeByMode.put("wifi LTE", 0.d);
        timeByMode.put("off", 0.d);
        recomputeAverages();
    }

    public interface Callback {
    }
}
