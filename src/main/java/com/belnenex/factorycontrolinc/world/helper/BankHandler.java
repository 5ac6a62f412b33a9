/*
 * Runs loan offers and repayments over the slots in bankingData.loans, which the loops read as
 * three. Before a loan is taken, its amount moves in credit-score tiers, its duration moves in
 * 7200-unit steps and its interest rate is rerolled at random; each change recomputes the
 * installment through calculateLoanInstallmentAmount. takeLoan pays out the amount in exchange for
 * the required credit score. update then charges one installment per 7200 units and returns credit
 * score a slice at a time. setData must run first, as it loads bankingData.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.badlogic.gdx.math.MathUtils;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.BankingData;
import com.belnenex.factorycontrolinc.world.data.LoanData;
import com.belnenex.factorycontrolinc.world.data.WorldData;

public final class BankHandler extends GameUtils {
    /**
     * The interest percentage applies per this span of duration, so a loan running half of it pays
     * half the rate.
     */
    private static final int interestPeriod = 86400;
    private static final int intervalTime = 7200;
    private static final int minDuration = 7200;
    private static final int maxDuration = 86400;

    private static final int minimumLoanAmount = 100000;
    private static final int maxLoanAmount = 100000000;
    private static final int creditScoreEarnRate = 50;

    private BankingData bankingData;

    //get each loan amount credit score require
    private final int[][] csRequired = {//total loan amount, increment factor, base credit score, cs increment
            {1000000, 100000, 100, 100},
            {10000000, 1000000, 1000, 1000},
            {100000000, 10000000, 10000, 5000}
    };

    public BankHandler(GameWorld gameWorld) {
        super(gameWorld);
    }

    @Override
    public void update(boolean roundCompleted) {
        if (roundCompleted) {
            for (int i = 0; i < 3; i++) {
                LoanData loanData = bankingData.loans[i];

                if (!loanData.active) continue;
                // Each completed round takes 60 off the timer, so an installment falls due every
                // 120 rounds (7200 / 60).
                loanData.timer -= 60;
                if (loanData.timer <= 0) {
                    loanData.timer = intervalTime;
                    world.reduceMoney(loanData.installmentAmount, true);
                    loanData.installmentDone++;
                    // The credit score deducted in takeLoan comes back in equal per-installment
                    // slices fixed there.
                    bankingData.creditScore += loanData.creditScore;

                    world.ui.bankUi.creditScoreUpdated(bankingData.creditScore);

                    if (loanData.installmentDone >= loanData.totalInstallment) {
                        loanData.active = false;
                        world.ui.infoUi.showTopNotification(null, world.ui.sb.clearAppend(world.handler.local.get("fullPaid"))
                                .append("\n[GREEN]").append(world.handler.local.get("creditScore")).append(" : []")
                                .append(TextFormat.addComa(bankingData.creditScore)), 4);
                        // Idle slots get new rates only when bankUi.loanCompleted returns true.
                        if (world.ui.bankUi.loanCompleted(loanData.index)) checkPercentageUpdate(true);
                    } else {
                        world.ui.bankUi.updateInstallmentDone(loanData.index);
                    }
                }
            }
        }
    }

    @Override
    public void setData(WorldData worldData) {
        super.setData(worldData);
        bankingData = worldData.bankingData;
    }

    public boolean minusLoanAmount(LoanData loanData) {
        if (loanData.loanAmount <= minimumLoanAmount) return false;
        // Walks the tiers from the largest and steps down by the first increment smaller than the
        // amount. 2,000,000 drops by 1,000,000 to 1,000,000, with requireCS 1000 + 1000 * 0 =
        // 1000. 1,000,000 falls to the 100,000 tier, giving 900,000 and requireCS 100 + 100 * 8 =
        // 900.
        for (int i = csRequired.length - 1; i >= 0; i--) {
            final int inc = csRequired[i][1];
            if (loanData.loanAmount > inc) {
                loanData.loanAmount -= inc;
                loanData.requireCS = csRequired[i][2] + csRequired[i][3] * (loanData.loanAmount / inc - 1);
                calculateLoanInstallmentAmount(loanData);
                return true;
            }
        }
        return false;
    }

    public boolean plusLoanAmount(LoanData loanData) {
        if (loanData.loanAmount >= maxLoanAmount) return false;
        int newLoanAmount = loanData.loanAmount;
        // Picks the first tier whose ceiling exceeds the amount and adds its increment. 100,000
        // becomes 200,000 with requireCS 100 + 100 * 1 = 200, and 1,000,000 becomes 2,000,000 with
        // requireCS 1000 + 1000 * 1 = 2000.
        for (int i = 0; i < csRequired.length; i++) {
            if (newLoanAmount < csRequired[i][0]) {
                newLoanAmount += csRequired[i][1];
                loanData.requireCS = csRequired[i][2] + csRequired[i][3] * (newLoanAmount / csRequired[i][1] - 1);
                loanData.loanAmount = newLoanAmount;
                calculateLoanInstallmentAmount(loanData);
                return true;
            }
        }
        return false;
    }

    public void calculateLoanInstallmentAmount(LoanData loanData) {
        // Uses long because amount times percentage times duration can exceed int. For example,
        // 1,000,000 at 10% over 43,200 gives 100,000 * 43,200 / 86,400 = 50,000 interest, a total
        // of 1,050,000 and, with 6 installments, 175,000 each.
        long totalLoanInterestValue = (((long) loanData.loanAmount * loanData.percentage) / 100) * (loanData.duration) / interestPeriod;
        int totalValue = (int) (loanData.loanAmount + totalLoanInterestValue);
        // Integer division drops any remainder from each installment while totalAmount keeps the
        // full sum; totalInstallment must be at least 1.
        loanData.installmentAmount = totalValue / loanData.totalInstallment;
        loanData.totalAmount = totalValue;
        world.ui.bankUi.updateInstallmentAmount();
    }

    public void changeLoanDuration(boolean incrementOrDecrement, LoanData loanData) {
        if ((incrementOrDecrement && loanData.duration >= maxDuration) || (!incrementOrDecrement && loanData.duration <= minDuration))
            return;

        loanData.duration += intervalTime * (incrementOrDecrement ? 1 : -1);
        // Durations stay between 7200 and 86400, giving 1 to 12 installments.
        loanData.totalInstallment = loanData.duration / intervalTime;
        calculateLoanInstallmentAmount(loanData);
        world.ui.bankUi.updateTime();
    }

    public void validate(int index) {
        if (index < 0) return;
        LoanData loanData = bankingData.loans[index];
        if (loanData.active) return;
        if (loanData.percentage <= 0) loanData.percentage = getPercentage();
        if (loanData.loanAmount < minimumLoanAmount) loanData.loanAmount = minimumLoanAmount;
        if (loanData.requireCS < csRequired[0][2]) loanData.requireCS = csRequired[0][2];
        // A missing or too short duration defaults to the maximum, which means 12 installments.
        if (loanData.duration < minDuration) loanData.duration = maxDuration;
        if (loanData.totalInstallment < 1) loanData.totalInstallment = loanData.duration / intervalTime;
        calculateLoanInstallmentAmount(loanData);
    }

    private int getPercentage() {
        // MathUtils.random(100) returns 0 to 100 inclusive, so the bands cover 50, 20, 20 and 11
        // of 101 values.
        int per = MathUtils.random(100);
        if (per < 50) {//50%
            return 10;
        } else if (per < 70) {//20%
            return 9;
        } else if (per < 90) {//20%
            return 8;
        } else {//10%
            return 7;
        }
    }

    public void takeLoan(LoanData loanData) {
        if (loanData.active) return;
        if (loanData.requireCS > bankingData.creditScore) return;
        loanData.active = true;
        loanData.totalInstallment = loanData.duration / intervalTime;
        // Earned credit score is requireCS plus up to 50% more scaled by duration, split per
        // installment. For example, requireCS 1000 over 86400 gives 1000 + 500 = 1500, which is
        // 125 for each of 12 installments.
        loanData.creditScore = (loanData.requireCS + (loanData.requireCS * (loanData.duration * creditScoreEarnRate / maxDuration) / 100)) / loanData.totalInstallment;
        loanData.timer = intervalTime;
        loanData.installmentDone = 0;
        loanData.earnedCS = 0;

        world.addMoney(loanData.loanAmount, true);
        world.ui.bankUi.loanStarted(loanData.index);
        bankingData.creditScore -= loanData.requireCS;
        world.ui.bankUi.creditScoreUpdated(bankingData.creditScore);
    }

    public void checkPercentageUpdate(boolean updateUi) {
        // Rerolls only inactive slots, on the first call or once 10800 game-time units have passed
        // since the last reroll.
        if (bankingData.lastPercentageUpdatedTime == 0 || (bankingData.lastPercentageUpdatedTime + 10800) <= data.gameTime) {//update each 3 hr
            for (int i = 0; i < 3; i++) {
                LoanData loanData = bankingData.loans[i];
                if (loanData.active) continue;
                loanData.percentage = getPercentage();
            }
            if (updateUi) world.ui.bankUi.percentageUpdated();
            bankingData.lastPercentageUpdatedTime = data.gameTime;
        }
    }

    @Override
    public void saveData() {
        // not required
    }
}
