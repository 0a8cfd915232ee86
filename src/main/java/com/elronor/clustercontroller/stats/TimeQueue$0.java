/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elronor.clustercontroller.stats;

class TimeQueue$0 {
}
