/*
 * Declares an empty package-private class in this package, with no fields or methods.
 */
package com.elronor.util;

class UrlUtil$0{

}
