/*
 * Shows one page of a swipeable set: newInstance packs an image name, title, description and
 * category into the argument bundle, and onCreateView reads them back under the same four keys, so
 * both must keep those keys in step. The three texts go straight into their views. A non-empty
 * image name is loaded with Picasso from the vb folder under the app's external Pictures
 * directory, fitted and centre-cropped to the view. A null or empty name hands the category to
 * Defaults to pick the image instead.
 */
package com.q61.vb

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import java.io.File

/**
 * One Visualize page: the image full screen with the title, description and category over it.
 */
class VisualizeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_visualize, container, false)
        // requireArguments throws if no bundle was set, so the fragment must be built through
        // newInstance or given arguments the same way.
        val args = requireArguments()
        val img: ImageView = view.findViewById(R.id.vizImage)
        view.findViewById<TextView>(R.id.vizTitle).text = args.getString("title")
        view.findViewById<TextView>(R.id.vizDesc).text = args.getString("desc")
        view.findViewById<TextView>(R.id.vizCat).text = args.getString("cat")
        // Image names are file names in Pictures/vb, as elsewhere; an empty one shows the
        // category's default image.
        val image = args.getString("img")
        if (image != null && image != "") {
            // The !! throws if getExternalFilesDir returns null, as it does when shared storage is
            // not available.
            val folder = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
            Picasso.get().load(File(folder, image)).fit().centerCrop().into(img)
        } else {
            Defaults().setImageByCategory(requireContext(), args.getString("cat"), img)
        }
        return view
    }

    fun newInstance(img: String, title: String, desc: String, cat: String): VisualizeFragment {
        val fragment = VisualizeFragment()
        val args = Bundle()
        args.putString("img", img)
        args.putString("title", title)
        args.putString("desc", desc)
        args.putString("cat", cat)
        fragment.arguments = args
        return fragment
    }
}
