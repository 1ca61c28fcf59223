/*
 * Gives the benefit dialog three streams: whether payment is still allowed, the offered Currency
 * from BenefitManager, and an "hh:mm:ss" countdown text. The countdown runs a CountdownTimer
 * toward the stored deadline only while it has active observers. When time runs out it turns the
 * benefit off in prefs and pushes false into the acked and enabled streams, which the dialog
 * observes to close itself.
 */
package com.calvidor.goe.ui.benefit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.model.Currency;

@SuppressWarnings("WeakerAccess")
public class BenefitViewModel extends ViewModel {

    private CountdownLiveData countdownLiveData;
    private MutableLiveData<Boolean> ackedLiveData;
    private MutableLiveData<Boolean> enabledLiveData;

    public BenefitViewModel() {
        ActiveFlagLiveData activeFlagLiveData = new ActiveFlagLiveData();
        // Values come from the supplier when onActive() runs, not at construction, so they reflect the
        // prefs at that moment.
        ackedLiveData = new SupplierLiveData(BenefitManager::isVisitAcked);
        enabledLiveData = new SupplierLiveData(BenefitManager::isBenefitEnabled);
    }

    public LiveData<Boolean> getPayEnabled() {
        return enabledLiveData;
    }

    public LiveData<Currency> getBenefitLiveData() {
        return BenefitManager.getInstance().getProductLiveData();
    }

    /**
     * Created lazily and then kept for the ViewModel's lifetime, so a recreated view observes the
     * same countdown.
     */
    public LiveData<String> getCountdownText() {
        if (countdownLiveData == null) {
            countdownLiveData = new CountdownLiveData(ackedLiveData, enabledLiveData);
        }

        return countdownLiveData;
    }

    private static class ActiveFlagLiveData extends MutableLiveData<Boolean> {
        @Override
        protected void onActive() {
            postValue(true);
        }

        @Override
        protected void onInactive() {
            postValue(false);
        }
    }

    private interface Supplier<T> {
        T get();
    }

    private static class SupplierLiveData extends MutableLiveData<Boolean> {
        private final Supplier<Boolean> supplier;

        public SupplierLiveData(Supplier<Boolean> supplier) {
            this.supplier = supplier;
        }

        @Override
        protected void onActive() {
            postValue(supplier.get());
        }
    }

    private static class CountdownLiveData extends MutableLiveData<String> {
        private MutableLiveData<Boolean> ackedSource;
        private MutableLiveData<Boolean> enabledSource;
        private CountdownTimer timer;

        CountdownLiveData(MutableLiveData<Boolean> ackedSource, MutableLiveData<Boolean> enabledSource) {
            this.ackedSource = ackedSource;
            this.enabledSource = enabledSource;
        }

        /**
         * Splits millis into whole hours, minutes and seconds and zero-pads each to two digits.
         * Hours are not wrapped, so 3,725,000 ms becomes "01:02:05" and 100 hours gives
         * "100:00:00". The passed builder is cleared and reused instead of allocating one per
         * tick.
         */
        private String formatTime(long millis, StringBuilder builder) {
            int secondCount = (int) (millis / 1000) % 60;
            int minuteCount = (int) ((millis / (1000 * 60)) % 60);
            int hourCount = (int) (millis / (1000 * 60 * 60));

            builder.setLength(0);

            builder.append((hourCount < 10)
                    ? ((hourCount == 0) ? "00" : "0" + hourCount)
                    : hourCount);
            builder.append(":");
            builder.append((minuteCount < 10)
                    ? ((minuteCount == 0) ? "00" : "0" + minuteCount)
                    : minuteCount);
            builder.append(":");
            builder.append((secondCount < 10)
                    ? ((secondCount == 0) ? "00" : "0" + secondCount)
                    : secondCount);

            return builder.toString();
        }

        private void startTimer() {
            // Remaining time is the stored deadline minus now; if it is already past,
            // CountdownTimer.start calls onFinish at once.
            long millis = BenefitManager.getInstance().getDeadlineMillis() - System.currentTimeMillis();

            // A 250 ms interval keeps the shown seconds within a quarter second of the real
            // remaining time. Callbacks run on the timer's shared background thread, which is why
            // they use postValue and not setValue.
            timer = new CountdownTimer(millis, 250L) {
                StringBuilder builder = new StringBuilder();

                @Override
                public void onTick(long millisUntilFinished) {
                    String timeText = formatTime(millisUntilFinished, builder);
                    CountdownLiveData.this.postValue(timeText);
                }

                @Override
                public void onFinish() {
                    CountdownLiveData.this.postValue("00:00:00");
                    // Ends the offer for this user and clears the visit flag in prefs, then
                    // updates both live streams so active observers react without reading prefs
                    // again.
                    BenefitManager.resetBenefitState();
                    BenefitManager.setVisitAcked(false);
                    ackedSource.postValue(false);
                    enabledSource.postValue(false);
                }
            }.start();
        }

        /**
         * Each onActive() starts a fresh timer from the stored deadline; onInactive() cancels it, so only one runs
         * at a time.
         */
        @Override
        protected void onActive() {
            super.onActive();
            startTimer();
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            stopTimer();
        }

        /**
         * Does nothing when no timer has been started yet.
         */
        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
