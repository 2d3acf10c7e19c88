/*
 * Six difficulty levels, declared in order from MOLT_BAIXA up to EXTREMA.
 */
package com.torvitra.sudoku.classes;

public enum Difficulty {
    MOLT_BAIXA,
    BAIXA,
    MITJANA,
    ALTA,
    MOLT_ALTA,
    EXTREMA;
};
