/*
 * An empty final class with no fields or methods, so nothing in it runs.
 */
package com.brivitro.classic;

final class Radio116821SwitchMap
{

}
