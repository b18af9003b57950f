/*
 * An empty BaseFragment that MenuActivity hosts as the menu page.
 */
package com.cydelor.challenge.vote;

import com.cydelor.challenge.base.BaseFragment;

public class MenuFragment extends BaseFragment {
}
