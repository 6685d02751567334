// Stand-in for the Meizu push SDK (not served): the status of one push operation.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
