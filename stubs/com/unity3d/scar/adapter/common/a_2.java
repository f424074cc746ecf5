// Stand-in for the Unity Ads SCAR adapter (obfuscated name kept as the code uses it): the signal collection callbacks the query-info adapter is handed.
// The project code only passes it on; it calls no member of it here.
package com.unity3d.scar.adapter.common;

public interface a_2 {
}
