package me.elrania.app.expression

import androidx.fragment.app.Fragment

/** Base of the expression panel's fragments. */
abstract class ExpressionBaseFragment : Fragment()
