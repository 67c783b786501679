/*
 * Runs an operator inside an execution context and builds strings from a shared character table.
 * The final execute method pushes the operator onto the context, runs the subclass's doExecute,
 * then pops it again. An OperatorException passes through unchanged, while any other Throwable is
 * wrapped in an ErrorReporter along with the session and context. Each call also advances the
 * static step and counter values. decodeString copies a slice of encodedK2 and reshapes it in
 * stages under SharedState2.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.nio.charset.StandardCharsets;

public abstract class BaseOperator {
    /**
     * The static counters are shared by every operator instance. All updates are taken modulo 128,
     * so they stay in 0..127 as long as they start non-negative.
     */
    public static int counter = 0;
    public static int step = 1;

    /**
     * Sets step from counter and counter from step, then returns 1. For example, with counter 0,
     * step becomes 99, next is 100 and counter becomes 100.
     */
    public int getStatus(com.ironsource.adqualitysdk.sdk.bridge.ExecutionContext executionContext) {
        int someValue = 99;

        step = (counter + someValue) % 128;
        int next = step + 1;
        counter = next % 128;
        if (next % 2 != 0) {
            // throws ArithmeticException
            int crash = 77 / 0;
        }

        return 1;

    }

    /**
     * Declared final so subclasses change only doExecute. For example, with step 1, next is 88,
     * which is even, so the branch that keeps doExecute's result is taken.
     */
    public final com.ironsource.adqualitysdk.sdk.bridge.ResultValue execute(com.ironsource.adqualitysdk.sdk.bridge.ExecutionContext executionContext, com.ironsource.adqualitysdk.sdk.bridge.Session session) {
        int next = step + 87;
        counter = next % 128;
        com.ironsource.adqualitysdk.sdk.bridge.ResultValue result;
        try {
            if (next % 2 == 0) {
                // The context holds this operator for the duration of doExecute, and the pop comes
                // after the call returns.
                executionContext.pushOperator(this);
                result = this.doExecute(executionContext, session);
                executionContext.popOperator(this);
            } else {
                executionContext.pushOperator(this);
                this.doExecute(executionContext, session);
                executionContext.popOperator(this);
                throw null;
            }
        } catch (OperatorException e) {
            throw e;
        } catch (Throwable e) {
            throw new ErrorReporter(session, executionContext, decodeString("", new int[]{}, true).intern(), e);
        }
        int after = step + 91;
        counter = after % 128;
        if (after % 2 != 0) {
            // throws ArithmeticException
            int crash = 45 / 0;
        }
        return result;

    }

    /**
     * The subclass hook that does the real work. In this code it is reached only through execute.
     */
    public abstract com.ironsource.adqualitysdk.sdk.bridge.ResultValue doExecute(com.ironsource.adqualitysdk.sdk.bridge.ExecutionContext executionContext, com.ironsource.adqualitysdk.sdk.bridge.Session session);

    /**
     * The source table for decodeString. It must hold at least params[0] + params[1] chars, or the
     * first arraycopy throws IndexOutOfBoundsException.
     */
    public static char[] encodedK2 = new char[0];

    /**
     * The params layout is [start, length, subtract, rotation]. The stages run in a fixed order:
     * bit step, rotation, reversal, subtraction. Changing that order changes the result. A null
     * encoded string skips only the bit stage.
     */
    public static String decodeString(String encoded, int[] params, boolean reverse) {
        //chuyển chuỗi encoded -> mảng byte ISO-8859-1 để dễ dàng xử lý
        byte[] bits = encoded != null ? encoded.getBytes(StandardCharsets.ISO_8859_1) : null;
        synchronized (SharedState2.lock) { // lock đảm bảo 1 lúc chỉ có 1 thread dc phép thực hiện 1 số

            int start = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];
            char[] chars = new char[length];  // mảng char 1 chiều
            //mảng nguồn : encodedK2.        start : vị trí bắt đầu
            // mảng tới: chars          0: vị trí bắt đầu
            //length: số lượng
            System.arraycopy(encodedK2, start, chars, 0, length);

            // Each char becomes twice its value, plus 1 when the matching byte equals 1, minus the
            // previous decoded char. For example, with chars {5, 9} and bits {1, 0}, the result is
            // 11, then 18 - 11 = 7. Any byte other than 1 counts as 0. bits must be at least
            // length long.
            if (bits != null) {
                char previous = 0;
                char[] decoded = new char[length];
                // The loop index lives in the shared static SharedState2.counter, which is why the
                // whole body holds the lock.
                SharedState2.counter = 0;

                while (SharedState2.counter < length) {
                    int index = SharedState2.counter;

                    //tìm vị trí của byte =1
                    if (bits[index] == 1) {
                        decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        decoded[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = decoded[index];
                    SharedState2.counter = index + 1;
                }
                chars = decoded;
            }

            /**
             * CHUYỂN VỊ TRÍ DỮ LIỆU : bắt đầu ở vị trí (length - rotation)
             */
            if (rotation > 0) {
                int begin = 0;
                char[] copy = new char[length];

                // copy tu mang 1 sang 2
                System.arraycopy(chars, begin, copy, begin, length);
                // bắt đầu ở vị trí length - rotation ;
                System.arraycopy(copy, begin, chars, length - rotation, rotation);
                // bắt đầu ở vị trí 0;
                System.arraycopy(copy, rotation, chars, begin, length - rotation);

            }

            /**
             * ĐẢO NGƯỢC DỮ LIỆU (reverse)
             */
            if (reverse) {
                char[] reversed = new char[length];
                SharedState2.counter = 0;
                while (SharedState2.counter < length) {
                    int index = SharedState2.counter;
                    reversed[index] = chars[length - index - 1];
                    SharedState2.counter = index + 1;
                }
                chars = reversed;
            }


            /**
             * TRỪ params[2] khỏi mỗi ký tự
             */
            if (subtract > 0) {
                SharedState2.counter = 0;
                while (SharedState2.counter < length) {
                    int index = SharedState2.counter;
                    chars[index] -= params[2];
                    SharedState2.counter = index + 1;
                }
            }
            return new String(chars);
        }
    }
}
