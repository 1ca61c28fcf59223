package com.calvidor.goe.ui.benefit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a0;
import androidx.lifecycle.s;

import com.calvidor.goe.network.model.Currency;

@SuppressWarnings("WeakerAccess")
public class BenefitViewModel extends a0 {

    private CountdownLiveData countdownLiveData;
    private s<Boolean> ackedLiveData;
    private s<Boolean> enabledLiveData;

    public BenefitViewModel() {
        ActiveFlagLiveData activeFlagLiveData = new ActiveFlagLiveData();
        // Values come from the supplier when d() runs, not at construction, so they reflect the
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

    public LiveData<String> getCountdownText() {
        // Created once and reused by later calls.
        if (countdownLiveData == null) {
            countdownLiveData = new CountdownLiveData(ackedLiveData, enabledLiveData);
        }

        return countdownLiveData;
    }

    private static class ActiveFlagLiveData extends s<Boolean> {
        @Override
        protected void d() {
            b(true);
        }

        @Override
        protected void e() {
            b(false);
        }
    }

    private interface Supplier<T> {
        T get();
    }

    private static class SupplierLiveData extends s<Boolean> {
        private final Supplier<Boolean> supplier;

        public SupplierLiveData(Supplier<Boolean> supplier) {
            this.supplier = supplier;
        }

        @Override
        protected void d() {
            b(supplier.get());
        }
    }

    private static class CountdownLiveData extends s<String> {
        private s<Boolean> ackedSource;
        private s<Boolean> enabledSource;
        private CountdownTimer timer;

        CountdownLiveData(s<Boolean> ackedSource, s<Boolean> enabledSource) {
            this.ackedSource = ackedSource;
            this.enabledSource = enabledSource;
        }

        private String formatTime(long millis, StringBuilder builder) {
            // E.g. 3,725,000 ms → "01:02:05". Hours are not wrapped, so 100 hours prints
            // "100:00:00".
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
            // If the stored deadline has already passed, the timer finishes at once on this
            // thread.
            long millis = BenefitManager.getInstance().getDeadlineMillis() - System.currentTimeMillis();

            // No looper is passed, so onTick and onFinish run on the timer's own background
            // thread. The 250 ms interval keeps the seconds display within a quarter second of the
            // true value.
            timer = new CountdownTimer(millis, 250L) {
                StringBuilder builder = new StringBuilder();

                @Override
                public void onTick(long millisUntilFinished) {
                    String timeText = formatTime(millisUntilFinished, builder);
                    CountdownLiveData.this.a(timeText);
                }

                @Override
                public void onFinish() {
                    CountdownLiveData.this.a("00:00:00");
                    // Ends the benefit for this user and pushes false to both sources; the
                    // dialog's pay-enabled observer then closes it.
                    BenefitManager.resetBenefitState();
                    BenefitManager.setVisitAcked(false);
                    ackedSource.a(false);
                    enabledSource.a(false);
                }
            }.start();
        }

        /**
         * Each d() starts a fresh timer from the stored deadline; e() cancels it, so only one runs
         * at a time.
         */
        @Override
        protected void d() {
            super.d();
            startTimer();
        }

        @Override
        protected void e() {
            super.e();
            stopTimer();
        }

        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
