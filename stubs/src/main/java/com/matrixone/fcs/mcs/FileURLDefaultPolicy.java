// Stand-in for the platform's default policy of file URLs (which file server answers): the stand-in
// has one.
package com.matrixone.fcs.mcs;

public class FileURLDefaultPolicy {
}
