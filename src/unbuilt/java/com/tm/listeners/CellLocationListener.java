/*
 * Receives each cell location, as a CellBase, under the name onSignalChanged.
 */
package com.tm.listeners;

import com.tm.cell.CellBase;

interface CellLocationListener {
    void onSignalChanged(CellBase cell);
}
