package com.unionpay;

/** Test-only: makes the UnionPay stand-in answer "success" (paid) or, as it always does, unpaid. */
public final class UnionPayAnswers {

    private UnionPayAnswers() {
    }

    public static void paid(boolean paid) {
        UPPayAssistEx.testPaid = paid;
    }
}
