package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class LoopOperator extends BaseOperator {

    public static long decodeSeed = -2329180389798875799L;

    public static int shiftState = 0;

    public static int stateIndex = 1;

    public final BaseNode initNode;

    public final BaseNode conditionNode;

    public final BaseNode stepNode;

    public final BaseOperator bodyOperator;

    public LoopOperator(BaseNode initNode, BaseNode conditionNode, BaseNode stepNode, BaseOperator body) {
        this.initNode = initNode;
        this.conditionNode = conditionNode;
        this.stepNode = stepNode;
        bodyOperator = body;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String ciphertext, int resultState) {
        char[] inputData = ciphertext != null ? ciphertext.toCharArray() : null;
        synchronized (CharCipher.lock) {
            char[] decoded = CharCipher.prepare(decodeSeed, inputData, resultState);
            CharCipher.position = 4;
            while (CharCipher.position < decoded.length) {
                CharCipher.offset = CharCipher.position - 4;
                decoded[CharCipher.position] = (char) (decoded[CharCipher.position] ^ (decoded[CharCipher.position % 4] ^ (CharCipher.offset * decodeSeed)));
                CharCipher.position++;
            }
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    public static ResultValue evaluateNode(BaseNode node, ExecutionContext context, Session session) {
        if (node != null) {
            shiftState = (stateIndex + 29) % 128;

            if (((stateIndex + 29) % 2) != 0) {
                ResultValue result = node.execute(context, session);
                int i = 33 / 0;
                return result;
            } else {
                return node.execute(context, session);
            }
        } else {
            ResultValue resultValue = new ResultValue(null);
            stateIndex = ((shiftState + 97) % 128);
            return resultValue;
        }
    }

    @Override
    public final ResultValue evaluate(ExecutionContext executionContext, Session sessionCal) {
        shiftState = ((stateIndex + 49) % 128);
        evaluateNode(initNode, executionContext, sessionCal);
        stateIndex = ((shiftState + 3) % 128);
        while (conditionNode.execute(executionContext, sessionCal).asBoolean()) {
            shiftState = ((stateIndex + 63) % 128);
            ResultValue body = bodyOperator.execute(executionContext, sessionCal);
            if (body.isBreak()) {
                break;
            }
            int i = shiftState + 105;
            stateIndex = i % 128;
            if (i % 2 == 0) {
                body.isReturn();
                throw null;
            }
            if (body.isReturn()) {
                stateIndex = ((shiftState + 5) % 128);
                return body;
            }
            evaluateNode(stepNode, executionContext, sessionCal);
        }
        return new ResultValue(null);
    }

    @Override
    public final boolean equals(Object thisObj) {
        int index = stateIndex;
        int i = index + 125;
        shiftState = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        if (this == thisObj) {
            index += 63;
            shiftState = index % 128;
            if (index % 2 != 0) {
                throw null;
            }
            return true;
        }
        if (thisObj != null) {
            if (LoopOperator.class == thisObj.getClass()) {
                LoopOperator loopNode = (LoopOperator) thisObj;
                if (initNode != null ? !initNode.equals(loopNode.initNode) : loopNode.initNode != null) {
                    return false;
                }
                if (conditionNode != null ? !conditionNode.equals(loopNode.conditionNode) : loopNode.conditionNode != null) {
                    return false;
                }
                if (stepNode != null ? !stepNode.equals(loopNode.stepNode) : loopNode.stepNode != null) {
                    return false;
                }
                if (bodyOperator != null) {
                    boolean equal = bodyOperator.equals(loopNode.bodyOperator);
                    int next = stateIndex + 31;
                    shiftState = next % 128;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    return equal;
                }
                if (loopNode.bodyOperator == null) {
                    int next = shiftState + 35;
                    stateIndex = next % 128;
                    return next % 2 != 0;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        shiftState = ((stateIndex + 57) % 128);
        if (((stateIndex + 57) % 2) != 0) {
            throw null;
        }
        int initTypeHash = 0;
        int initNodeHash = 0;
        if (initNode != null) {
            int initTypeHash1 = initNode.hashCode();
            shiftState = ((stateIndex + 5) % 128);
            initNodeHash = initTypeHash1;
        }
        int result = (initNodeHash) * 31;
        int conditionHash1 = 0;
        if (conditionNode != null) {
            int conditionHash = conditionNode.hashCode();
            shiftState = ((stateIndex + 71) % 128);
            conditionHash1 = conditionHash;
        }
        int result2 = (result + (conditionHash1)) * 31;
        int stepNodeHash = 0;
        if (stepNode != null) {
            stepNodeHash = stepNode.hashCode();
        }
        int result3 = (result2 + (stepNodeHash)) * 31;
        if (bodyOperator != null) {
            shiftState = ((stateIndex + 61) % 128);
            initTypeHash = bodyOperator.hashCode();
        }
        return result3 + initTypeHash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        sb.append(decodeString("",1 - (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1))).intern());
        if (initNode != null) {
            shiftState = ((stateIndex + 37) % 128);

            if (((stateIndex + 37) % 2) != 0) {
                sb.append(initNode);
                throw null;
            }
            sb.append(initNode);
        }
        sb.append(decodeString("", 1 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern());
        sb.append(conditionNode);
        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
        sb.append(decodeString("", (packedPosition < 0L ? -1 : (packedPosition == 0L ? 0 : 1)) + 1).intern());
        if (stepNode != null) {
            stateIndex = ((shiftState + 23) % 128);

            if (((shiftState + 23) % 2) == 0) {
                sb.append(stepNode);
                throw null;
            }
            sb.append(stepNode);
        }
        sb.append(decodeString("",1 - KeyEvent.normalizeMetaState(0)).intern());
        sb.append(bodyOperator);
        return sb.toString();
    }
}
