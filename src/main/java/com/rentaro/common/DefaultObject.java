/*
 * Provides an empty Serializable base type with no fields or behaviour.
 */
package com.rentaro.common;

import java.io.Serializable;

public class DefaultObject implements Serializable
{
}
