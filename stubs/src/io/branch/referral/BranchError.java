// Stand-in for Branch's deep-link SDK (see Branch): the error its session callback may carry.
package io.branch.referral;

public class BranchError {
}
