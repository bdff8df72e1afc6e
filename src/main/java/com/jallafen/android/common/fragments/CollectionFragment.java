package com.jallafen.android.common.fragments;

import androidx.fragment.app.Fragment;

/**
 *	Base of the screens that list a collection.
 */
public class CollectionFragment extends Fragment
{
}
