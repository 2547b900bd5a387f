package com.evleria.ugc2.data;

import com.evleria.ugc.photo.AlertDialogFactory;

/**
 * The photo centre's name for the same prompt as the first version's.
 */
public class UGCAlertDialogFactory extends AlertDialogFactory
{
}
