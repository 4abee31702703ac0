/*
 * Declares an empty public class with no fields, methods or declared supertype.
 */
package cn.lorrato.activity;

public class CopyOfBBSDetailActivity{
}
