/*
 * Declares an empty class with no fields or methods.
 */
package com.calvidor.goe.network.model;

public class BabyMessage {
}
