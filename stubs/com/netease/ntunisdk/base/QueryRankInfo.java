// Stand-in for the host framework (not in this tree): a rank query, passed through only.
package com.netease.ntunisdk.base;

public class QueryRankInfo {
}
