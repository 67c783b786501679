/*
 * Keeps a stack of per-level lists of reflected fields. The constructor opens level 0. pushLevel
 * and popLevel add or drop the top list. addField and removeField act only on the list at
 * currentLevel.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FieldListStack {
    public int currentLevel = -1;
    public List fieldLevels = new ArrayList();

    /**
     * Starts at level 0 with one empty list, so addField works before any pushLevel call.
     */
    public FieldListStack() {
        int currentLevel2 = this.currentLevel + 1;
        this.currentLevel = currentLevel2;
        this.fieldLevels.add(currentLevel2, new ArrayList());
    }

    public final List getFieldLevels() {
        return this.fieldLevels;
    }

    public final void removeField(Field field) {
        ((List) this.fieldLevels.get(this.currentLevel)).remove(field);
    }

    public final void pushLevel() {
        this.currentLevel++;
        this.fieldLevels.add(this.currentLevel, new ArrayList());
    }

    public final void popLevel() {
        this.fieldLevels.remove(this.currentLevel);
        this.currentLevel--;
    }

    public final void addField(Field field) {
        ((List) this.fieldLevels.get(this.currentLevel)).add(field);
    }
}
